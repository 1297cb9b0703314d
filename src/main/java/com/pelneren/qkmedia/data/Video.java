/*
 * Describes one video for three uses: a row of table_video through the DBField columns, a
 * Parcelable passed between components, and a Cloneable copy. Identity is videoID alone, both as
 * the table key and in equals. The thumbnail is stored raw and converted to an absolute address
 * through RequestHelper only when getThumbnail reads it. The Parcel constructor and writeToParcel
 * move a fixed subset of the fields in one shared order.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

import java.util.ArrayList;

@DBTable(name = Video.TABLE_NAME_NAME)
public class Video implements Parcelable, Cloneable {
	
	/**
	 * DBIgnore keeps the column-name constants and the table name out of the column set.
	 */
	@DBIgnore
	public static final String COL_NAME_ID = "video_id";
	@DBIgnore
	public static final String COL_NAME_NAME = "video_name";
	@DBIgnore
	public static final String COL_NAME_THUMBNAIL = "video_thumbnail";
	@DBIgnore
	public static final String COL_NAME_SIZE = "video_size";
	@DBIgnore
	public static final String COL_NAME_DES = "video_des";
	@DBIgnore
	public static final String COL_NAME_DURATION = "video_duration";
	@DBIgnore
	public static final String COL_NAME_LOOK_TS = "look_ts";
	@DBIgnore
	public static final String COL_NAME_SEVERAL = "several";
	@DBIgnore
	public static final String COL_NAME_VIP= "vip";
	@DBIgnore
	public static final String COL_NAME_HOT= "hot";
	@DBIgnore
	public static final String COL_NAME_FRESH= "fresh";
	@DBIgnore
	public static final String COL_NAME_AMOUNT= "amount";
	@DBIgnore
	public static final String COL_NAME_PASSION= "passion";
	@DBIgnore
	public static final String COL_NAME_HD= "hd";
	@DBIgnore
	public static final String COL_NAME_RECOMMEND= "recommend";
	@DBIgnore
	public static final String TABLE_NAME_NAME = "table_video";
	@DBIgnore
	public static final String COL_NAME_LAST_TIME = "last_time";
	
	@DBField(name = COL_NAME_ID, id = true)
	public long videoID;
	@DBField(name = COL_NAME_NAME)
	public String name;
	@DBField(name = COL_NAME_DES)
	public String des;
	@DBField(name = COL_NAME_THUMBNAIL)
	String thumbnail;
	@DBField(name = COL_NAME_DURATION)
	public long duration;
	@DBField(name = COL_NAME_LOOK_TS)
	public long lookTs;
	@DBField(name = COL_NAME_SIZE)
	public long size;
	@DBField(name = COL_NAME_VIP)
	public int vip;
	@DBField(name = COL_NAME_HOT)
	public int hot;
	@DBField(name = COL_NAME_FRESH)
	public int fresh;
	@DBField(name = COL_NAME_AMOUNT)
	public int amount;
	@DBField(name = COL_NAME_PASSION)
	public int passion;
	@DBField(name = COL_NAME_HD)
	public int hd;
	@DBField(name = COL_NAME_RECOMMEND)
	public int recommend;
	/**
	 * Not a table column but parceled, so it survives a trip between components but not a save and
	 * reload.
	 */
	@DBIgnore
	public long cateId;
	@DBField(name = COL_NAME_SEVERAL)
	public long several;
	@DBField(name = COL_NAME_LAST_TIME ,dbVersion = 4)
    public String lastTime; //上一次播放时间戳
	
	/**
	 * Not a table column; it travels only through the parcel.
	 */
	@DBIgnore
	public ArrayList<VideoCollocation> collocations;
	/**
	 * isFavorite and showNoDifi are neither stored nor parceled, so both are false again after a
	 * reload or a parcel round trip.
	 */
	@DBIgnore
	public boolean isFavorite;
	
	//主要用于，如果有本地视频，但是获取到无地址的问题
	@DBIgnore
	public boolean showNoDifi = false;

	public Video() {
	}

	/**
	 * The order must match writeToParcel: name, thumbnail, videoID, des, duration, size,
	 * collocations, cateId, several, then the seven int flags. lookTs and lastTime are not in the
	 * parcel and come back at their defaults.
	 */
	public Video(Parcel in) {
		this.name = in.readString();
		this.thumbnail = in.readString();
		this.videoID = in.readLong();
		this.des = in.readString();
		this.duration = in.readLong();
		this.size = in.readLong();
		// readArrayList needs a loader that can rebuild the VideoCollocation elements, so this
		// class's loader is passed.
		this.collocations = in.readArrayList(getClass().getClassLoader());
		this.cateId = in.readLong();
		this.several = in.readLong();
		this.vip = in.readInt();
		this.hot = in.readInt();
		this.fresh = in.readInt();
		this.amount = in.readInt();
		this.passion= in.readInt();
		this.hd= in.readInt();
		this.recommend= in.readInt();
	}

	@Override
	public boolean equals(Object obj) {
		// Two videos are equal when their videoID values match, whatever their other fields hold.
		// A null or a non-Video gives false.
		if (obj instanceof Video) {
			if (videoID == ((Video) obj).videoID) {
				return true;
			}
		}
		return false;
	}
	

	public String getThumbnail() {
		// Converts the raw value on every read by calling transformAbsoluteUrl with true.
		// setThumbnail stores its argument unchanged.
		return RequestHelper.transformAbsoluteUrl(thumbnail, true);
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public Video clone() throws CloneNotSupportedException {
		// super.clone makes a shallow copy, so the clone and the original share the same
		// collocations list.
		return (Video) super.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.thumbnail);
		dest.writeLong(this.videoID);
		dest.writeString(this.des);
		dest.writeLong(this.duration);
		dest.writeLong(this.size);
		// writeList writes each element through writeValue, so every element must be a type Parcel
		// can write.
		dest.writeList(this.collocations);
		dest.writeLong(this.cateId);
		dest.writeLong(this.several);
		dest.writeInt(this.vip);
		dest.writeInt(this.hot);
		dest.writeInt(this.fresh);
		dest.writeInt(this.amount);
		dest.writeInt(this.passion);
		dest.writeInt(this.hd);
		dest.writeInt(this.recommend);
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel source) {
			return new Video(source);
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

}
