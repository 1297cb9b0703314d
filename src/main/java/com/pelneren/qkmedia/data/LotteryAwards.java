/*
 * Holds one lottery award both as a row of table_lottery_awards and as a Parcelable, with the
 * column names kept as constants that the field annotations reuse. The parcel order is id,
 * lottery_id, commodity_id, name, description, unit, flags, url, provide, num, which differs from
 * the declaration order, so both parcel methods must be changed together. provide is kept out of
 * the table but still travels through the parcel.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

/**
 * 
 * This class Describe the award of lottery and coupon etc.
 *
 */
@DBTable(name = "table_lottery_awards")
public class LotteryAwards implements Parcelable {
	
	/** Column name */
	public static final String COLUMN_NAME_ID = "id";
	/**
	 * Each constant is used by the matching DBField annotation below, so renaming a column means
	 * changing only its constant.
	 */
	public static final String COLUMN_NAME_LOTTERY_ID = "lottery_id";
	public static final String COLUMN_NAME_COMMODITY_ID = "commodity_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_UNIT = "unit";
	public static final String COLUMN_NAME_COUNT = "commodity_sum";
	public static final String COLUMN_NAME_FLAGS = "flags";
	public static final String COLUMN_NAME_URL = "url";
	
	/** Values of {@link #provide} */
	public static final int PROVIDE_STATE_NO = 0;
	public static final int PROVIDE_STATE_YES = 1;
	
	/** The ID of award */
	@DBField(id = true, name = LotteryAwards.COLUMN_NAME_ID)
	public int id;
	
	/** The ID of lottery's id */
	@DBField(name = LotteryAwards.COLUMN_NAME_LOTTERY_ID)
	public int lottery_id;
	
	/** The ID of award's commodity */
	@DBField(name = LotteryAwards.COLUMN_NAME_COMMODITY_ID)
	public int commodity_id;
	
	/** The name of coupon or prize */
	@DBField(name = LotteryAwards.COLUMN_NAME_NAME)
	public String name;
	
	/** The description of coupon or prize */
	@DBField(name = LotteryAwards.COLUMN_NAME_DESCRIPTION)
	public String description;
	
	/** The unit of coupon or prize */
	@DBField(name = LotteryAwards.COLUMN_NAME_UNIT)
	public String unit;
	
	/** The icon of coupon or prize */
	@DBField(name = LotteryAwards.COLUMN_NAME_URL)
	private String url;
	
	/** The amount with thing */
	@DBField(name = LotteryAwards.COLUMN_NAME_COUNT)
	public int num;
	
	/**
	 * No named values are defined here for flags, which is stored and parceled as a raw int.
	 */
	@DBField(name = LotteryAwards.COLUMN_NAME_FLAGS)
	public int flags;
	
	/**
	 * {@link #PROVIDE_STATE_YES}
	 * {@link #PROVIDE_STATE_NO}
	 */
	@DBIgnore
	public int provide;
	
	public LotteryAwards(){}
	
	/**
	 * The reads mirror writeToParcel, with num read last even though it is declared before flags.
	 */
	public LotteryAwards(Parcel p) {
		this.id = p.readInt();
		this.lottery_id = p.readInt();
		this.commodity_id = p.readInt();
		this.name = p.readString();
		this.description = p.readString();
		this.unit = p.readString();
		this.flags = p.readInt();
		this.url = p.readString();
		this.provide = p.readInt();
		this.num = p.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns the stored url after passing it through RequestHelper.transformAbsoluteUrl with
	 * true, so the result can differ from the value given to setUrl. writeToParcel writes the raw
	 * field, so a parceled copy keeps the untransformed value.
	 */
	public String getUrl() {
		return RequestHelper.transformAbsoluteUrl(url, true);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(this.id);
		p.writeInt(this.lottery_id);
		p.writeInt(this.commodity_id);
		p.writeString(this.name);
		p.writeString(this.description);
		p.writeString(this.unit);
		p.writeInt(this.flags);
		p.writeString(this.url);
		p.writeInt(this.provide);
		p.writeInt(this.num);
	}

	public static final Parcelable.Creator<LotteryAwards> CREATOR = new Parcelable.Creator<LotteryAwards>() {
		public LotteryAwards createFromParcel(Parcel in) {
			return new LotteryAwards(in);
		}

		public LotteryAwards[] newArray(int size) {
			return new LotteryAwards[size];
		}
	};
	
}
