/*
 * Stores a video's id, URL and index as a row in video_collocation_table and carries it between
 * Android components as a Parcelable. The parcel constructor and writeToParcel handle the same
 * three fields in the same order. The raw url is what gets stored and parcelled, while getUrl
 * hands out a transformed form of it.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

@SuppressWarnings("serial")
@DBTable(name = "video_collocation_table")
public class VideoCollocation implements Parcelable {

	@DBField(name = "video_id")
	public long id;

	@DBField(name = "video_url")
	String url;

	@DBField(name = "video_index")
	public int index;

	public VideoCollocation() {

	}

	// --------------------Parcelable------------------//

	public VideoCollocation(Parcel p) {
		// The read order of long, string, then int must match writeToParcel exactly, or the fields
		// come back misaligned.
		this.id = p.readLong();
		this.url = p.readString();
		this.index = p.readInt();
	}

	public static final Parcelable.Creator<VideoCollocation> CREATOR = new Parcelable.Creator<VideoCollocation>() {
		public VideoCollocation createFromParcel(Parcel in) {
			return new VideoCollocation(in);
		}

		public VideoCollocation[] newArray(int size) {
			return new VideoCollocation[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	// --------------------Parcelable------------------//

	@DBIgnore
	public static final String COL_NAME_ID = "video_id";

	@DBIgnore
	public static final String COL_NAME_URL = "video_url";

	@DBIgnore
	public static final String COL_NAME_INDEX = "video_index";

	/**
	 * Only reads go through RequestHelper.transformAbsoluteUrl with true, so a setUrl followed by
	 * getUrl may return a different string from the one set.
	 */
	public String getUrl() {
		return RequestHelper.transformAbsoluteUrl(url, true);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void writeToParcel(Parcel out, int arg1) {
		out.writeLong(id);
		out.writeString(url);
		out.writeInt(index);
	}

}
