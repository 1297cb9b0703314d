/*
 * Describes one ad, stored as a row of table_ad and passed between components as a Parcelable. The
 * int constants name ad types and screen places, compared against the long type and place fields.
 * Two ads are equal when their ad_id values match. getUrl resolves the stored url through
 * RequestHelper, while setUrl stores the raw value. A parcelled copy carries url, name, id,
 * duration, type, place, link and the optional AdVideoTaskInfo, but not last_time or sortNo.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

@DBTable(name = AdData.TABLE_NAME_NAME)
public class AdData implements Parcelable, Cloneable {

	@DBIgnore
	public static final String TABLE_NAME_NAME = "table_ad";

	@DBIgnore
	public static final String COL_NAME_ID = "id";

	@DBIgnore
	public static final String COL_NAME_NAME = "name";

	@DBIgnore
	public static final String COL_NAME_URL = "url";

	@DBIgnore
	public static final String COL_NAME_TYPE = "type";

	@DBIgnore
	public static final String COL_NAME_PLACE = "place";
	
	@DBIgnore
	public static final String COL_NAME_LAST_TIME = "last_time";
	
	@DBIgnore
	public static final String COL_NAME_QUANTITY = "quantity";
	
	@DBIgnore
	public static final String COL_NAME_SORT = "sort_no";
	
	@DBIgnore
	public static final String COL_NAME_LINK = "link";
	
	@DBIgnore
	public static final String COL_NAME_WORTH = "worth";

	// 视频广告
	@DBIgnore
	public final static int AD_TYPE_VIDEO = 0;

	// 图片广告
	@DBIgnore
	public final static int AD_TYPE_IMAGE = 1;

	// 内置导航广告
	@DBIgnore
	public final static int AD_TYPE_INTERNET_NAVI = 2;

	@DBIgnore
	public final static int AD_PLACE_ANY = 0;

	@DBIgnore
	public final static int AD_PLACE_LOADING = 0x10;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_PLAYER_PAUSE = 49;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_PLAYER_END = 50;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_PLAYER_PREPARE = 51;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_RECOMMED_1 = 33;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_RECOMMED_2 = 34;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_RECOMMED_3 = 35;

	@DBIgnore
	public final static int AD_PLACE_VIDEO_RECOMMED_4 = 36;

	@DBIgnore
	public final static int AD_PLACE_NET_PERMISSION = 65;

	@DBIgnore
	public final static int AD_PLACE_NET_SPEED_UP = 66;

	@DBIgnore
	public final static int AD_PLACE_WEBSITE_BANANER_1 = 81;

	@DBIgnore
	public final static int AD_PLACE_WEBSITE_BANANER_2 = 82;

	@DBIgnore
	public final static int AD_PLACE_WEBSITE_BANANER_3 = 83;

	@DBIgnore
	public final static int AD_PLACE_WEBSITE_BANANER_4 = 84;

	@DBIgnore
	public final static int AD_PLACE_WEBSITE_APP = 85;

	@DBIgnore
	public final static int AD_PLACE_WEBSITE_URL = 86;

	/**
	 * Primary key, and the only field equals compares.
	 */
	@DBField(name = COL_NAME_ID, id = true)
	public long ad_id;

	@DBField(name = COL_NAME_NAME)
	public String name;

	@DBField(name = COL_NAME_URL)
	String url;

	@DBField(name = COL_NAME_TYPE)
	public long type;

	@DBField(name = COL_NAME_PLACE)
	public long place;

	@DBField(name = COL_NAME_LAST_TIME)
	public String last_time;
	
	/**
	 * Stored in the quantity column although the field is named duration.
	 */
	@DBField(name = COL_NAME_QUANTITY)
	public long duration;
	
	@DBField(name=COL_NAME_SORT)
	public long sortNo;
	
	@DBField(name=COL_NAME_LINK)
	String link;

	/**
	 * Not stored in the table. It travels only through the Parcel and may be null.
	 */
	@DBIgnore
	AdVideoTaskInfo taskInfo;
	
	@Override
	public boolean equals(Object o) {
		// A null or non-AdData argument fails instanceof and returns false.
		if(!(o instanceof AdData)){
			return false;
		}
		AdData another = (AdData) o;
		return ad_id == another.ad_id;
	}
	
	public AdData() {}

	/**
	 * The reads follow writeToParcel's order: url, name, ad_id, duration, type, place, link,
	 * taskInfo. last_time and sortNo stay at their defaults.
	 */
	public AdData(Parcel in) {
		this.url = in.readString();
		this.name = in.readString();
		this.ad_id = in.readLong();
		this.duration = in.readLong();
		this.type = in.readLong();
		this.place = in.readLong();
		this.link = in.readString();
		// readValue uses this class's loader so AdVideoTaskInfo can be found. A null written by
		// writeValue reads back as null.
		setTaskInfo((AdVideoTaskInfo) in.readValue(getClass().getClassLoader()));
	}
	
	@Override
	public AdData clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the clone shares the same AdVideoTaskInfo
		// instance.
		return (AdData) super.clone();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getLink() {
		return link;
	}
	
	public AdVideoTaskInfo getTaskInfo() {
		return taskInfo;
	}

	public String getUrl() {
		// Passes the stored url and true to RequestHelper.transformAbsoluteUrl on every call, so
		// repeated calls do the work again.
		return RequestHelper.transformAbsoluteUrl(url, true);
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public void setTaskInfo(AdVideoTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.url);
		dest.writeString(this.name);
		dest.writeLong(this.ad_id);
		dest.writeLong(this.duration);
		dest.writeLong(this.type);
		dest.writeLong(this.place);
		dest.writeString(link);
		// writeValue records the value's type, which lets the reader handle either a task object
		// or null.
		dest.writeValue(taskInfo);
	}

	public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {
		@Override
		public AdData createFromParcel(Parcel source) {
			return new AdData(source);
		}

		@Override
		public AdData[] newArray(int arg0) {
			return new AdData[arg0];
		}
	};

}
