package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

/**
 * A live show of the "MM" list, read from db_live (live/v1.su2db) in sort_no order and passed to
 * the player as the "mmVideo" extra.
 */
@DBTable(name = "table_live")
public class MMVideo implements Parcelable {

	@DBField(id = true, name = "live_id")
	public long id;
	@DBField(name = "live_name")
	public String name;
	@DBField(name = "live_des")
	String des;
	@DBField(name = "live_url")
	String url;
	@DBField(name = "live_image")
	String imageUrl;
	@DBField(name = "live_type")
	String type;
	@DBField(name = "amount")
	int amount;
	@DBField(name = "sort_no")
	int sortNo;

	public MMVideo() {
	}

	/**
	 * Reads in the order writeToParcel writes; sortNo is not parceled.
	 */
	MMVideo(Parcel in) {
		id = in.readLong();
		name = in.readString();
		des = in.readString();
		url = in.readString();
		imageUrl = in.readString();
		type = in.readString();
		amount = in.readInt();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	/**
	 * The stream address, used as stored.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The stored path made absolute against the resource CDN, as for video thumbnails.
	 */
	public String getImageUrl() {
		return RequestHelper.transformAbsoluteUrl(imageUrl, true);
	}

	public String getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(des);
		out.writeString(url);
		out.writeString(imageUrl);
		out.writeString(type);
		out.writeInt(amount);
	}

	public static final Parcelable.Creator<MMVideo> CREATOR = new Parcelable.Creator<MMVideo>() {
		public MMVideo createFromParcel(Parcel in) {
			return new MMVideo(in);
		}

		public MMVideo[] newArray(int size) {
			return new MMVideo[size];
		}
	};
}
