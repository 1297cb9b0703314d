/*
 * Describes one video category as a row of video_cat_table and as a Parcelable, with its videos
 * held in memory in videoList. Only id, name, imgUrl and videoList are parceled, in that order.
 * lastTime, sort_no and cateColor take default values on the receiving side. The image address is
 * stored raw and converted through RequestHelper when getImgUrl reads it.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

import java.util.ArrayList;

/**
 * 视频分类表
 */
@DBTable(name = "video_cat_table")
public class VideoCategory implements Parcelable {

    /**
     * VideoCategoryVideosTable uses the same text "vcat_id" for its category column, and sort_no
     * is also reused there.
     */
    public static final String COL_NAME_ID = "vcat_id";
    public static final String COL_NAME_NAME = "vcat_name";
    public static final String COL_NAME_SORT = "sort_no";
    public static final String COL_NAME_IMAGE = "vcat_img";
    public static final String COL_NAME_LAST_TIME = "last_time";

    @DBField(name = COL_NAME_ID, id = true)
    public long id;

    @DBField(name = COL_NAME_NAME)
    public String name;

    @DBField(name = COL_NAME_IMAGE)
    String imgUrl;

    /**
     * Starts as an empty list so callers can add videos without a null check. It is not a table
     * column.
     */
    @DBIgnore
    public ArrayList<Video> videoList = new ArrayList<Video>();
    @DBField(name = COL_NAME_LAST_TIME)
    public String lastTime;
    /**
     * Package-private and not parceled, so it is set through the ORM or by code in this package.
     */
    @DBField(name = COL_NAME_SORT)
    int sort_no;
    /**
     * Held only in memory: it is neither stored nor parceled.
     */
    @DBIgnore
    public int cateColor;

    public VideoCategory() {
    }

    public VideoCategory(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.imgUrl = in.readString();
        // Replaces the initial empty list with the one read, and a list written as null comes back
        // as null. This class's loader lets Parcel rebuild the Video elements through
        // Video.CREATOR.
        this.videoList = in.readArrayList(getClass().getClassLoader());
    }

    public String getImgUrl() {
        // The conversion runs on every read by calling transformAbsoluteUrl with true. The stored
        // field keeps the raw value that setImgUrl gave it.
        return RequestHelper.transformAbsoluteUrl(imgUrl, true);
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, name, imgUrl, videoList must stay the same as the read order in
        // the Parcel constructor.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imgUrl);
        dest.writeList(this.videoList);
    }

    public static final Parcelable.Creator<VideoCategory> CREATOR = new Parcelable.Creator<VideoCategory>() {
        public VideoCategory createFromParcel(Parcel source) {
            return new VideoCategory(source);
        }

        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };
}
