/*
 * Links a video id to a category id as one row of video_cat_table_videos, with sort_no as a third
 * column. No field is marked as the key. Only vid and cid cross a parcel, so sort_no is 0 on the
 * receiving side.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

/**
 * 视频与分类的关联表
 */

@DBTable(name = "video_cat_table_videos")
public class VideoCategoryVideosTable implements Parcelable {

    @DBIgnore
    public static final String COL_NAME_VIDEO_ID = "video_id";
    @DBIgnore
    public static final String COL_NAME_CAT_ID = "vcat_id";
    @DBIgnore
    public static final String COL_NAME_SORT = "sort_no";

    /**
     * The column names are the same text as Video's "video_id" and VideoCategory's "vcat_id",
     * which pairs vid with a video and cid with a category.
     */
    @DBField(name = COL_NAME_VIDEO_ID)
    public long vid;
    @DBField(name = COL_NAME_CAT_ID)
    public long cid;
    /**
     * Package-private and not parceled, so it is set through the ORM or by code in this package.
     */
    @DBField(name = COL_NAME_SORT)
    int sort_no;

    public VideoCategoryVideosTable() {
    }

    /**
     * Reads vid and then cid, mirroring writeToParcel.
     */
    public VideoCategoryVideosTable(Parcel in) {
        this.vid = in.readLong();
        this.cid = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read in the Parcel constructor
        dest.writeLong(this.vid);
        dest.writeLong(this.cid);
    }

    /**
     * Parcel uses this to rebuild rows, and it delegates to the Parcel constructor, so the read
     * order lives in one place.
     */
    public static final Parcelable.Creator<VideoCategoryVideosTable> CREATOR = new Parcelable.Creator<VideoCategoryVideosTable>() {
        public VideoCategoryVideosTable createFromParcel(Parcel source) {
            return new VideoCategoryVideosTable(source);
        }

        public VideoCategoryVideosTable[] newArray(int size) {
            return new VideoCategoryVideosTable[size];
        }
    };

}
