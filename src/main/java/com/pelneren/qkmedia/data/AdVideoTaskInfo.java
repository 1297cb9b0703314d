/*
 * Maps rows of table_ad_points, each holding four int columns: a private id key, resver, video_id
 * and points. The same four ints also cross a Parcel in a fixed order, which lets AdData carry one
 * of these inside its own parcel.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "table_ad_points")
public class AdVideoTaskInfo implements Parcelable {

	public static final String COLUMN_NAME_ID = "id";

	public static final String COLUMN_NAME_VIDEO_ID = "video_id";

	public static final String COLUMN_NAME_RESVER = "resver";

	public static final String COLUMN_NAME_POINTS = "points";

	/**
	 * Private and without an accessor here, so other classes see the id only through the database
	 * mapping or the Parcel.
	 */
	@DBField(name = COLUMN_NAME_ID, id = true)
	private int id;

	@DBField(name = COLUMN_NAME_RESVER)
	public int resver;

	@DBField(name = COLUMN_NAME_VIDEO_ID)
	public int video_id;

	@DBField(name = COLUMN_NAME_POINTS)
	public int points;

	public AdVideoTaskInfo() {

	}

	/**
	 * The four ints are read in the same order writeToParcel writes them. AdData's readValue
	 * comes here through CREATOR.
	 */
	public AdVideoTaskInfo(Parcel in) {
		id = in.readInt();
		resver = in.readInt();
		video_id = in.readInt();
		points = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order id, resver, video_id, points must match the reads in the Parcel
		// constructor.
		out.writeInt(id);
		out.writeInt(resver);
		out.writeInt(video_id);
		out.writeInt(points);
	}

	/**
	 * AdData's readValue finds this field to rebuild the object.
	 */
	public static final Parcelable.Creator<AdVideoTaskInfo> CREATOR = new Parcelable.Creator<AdVideoTaskInfo>() {
		@Override
		public AdVideoTaskInfo createFromParcel(Parcel source) {
			return new AdVideoTaskInfo(source);
		}

		@Override
		public AdVideoTaskInfo[] newArray(int size) {
			return new AdVideoTaskInfo[size];
		}
	};
}
