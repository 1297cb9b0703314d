/*
 * Holds a topic's id, title, subtitle, link, int type, image and ts, and moves them through a
 * Parcel. Every string except title starts empty; title starts null.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicInfo implements Parcelable{

    public long tid = 0;
    public String title;
    public String sub_title = "";
    public String link = "";
    public int type = 0;
    public String image = "";
    public long ts = 0;

    /**
     * type is an int, yet it is printed in quotes, e.g. type='0'.
     */
    public String toString() {
        return "TopicInfo{" +
                "tid=" + tid +
                ", title='" + title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", link='" + link + '\'' +
                ", type='" + type + '\'' +
                ", image='" + image + '\'' +
                ", ts=" + ts +
                '}';
    }

    public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>() {
                @Override
                public TopicInfo createFromParcel(Parcel in) {
                    return new TopicInfo(in);
                }

                @Override
                public TopicInfo[] newArray(int size) {
                    return new TopicInfo[size];
                }
            };

    public TopicInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is tid, title, sub_title, type, link, image, ts, with type before link unlike
     * the field order; the private Parcel constructor mirrors it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tid);
        dest.writeString(title);
        dest.writeString(sub_title);
        dest.writeInt(type);
        dest.writeString(link);
        dest.writeString(image);
        dest.writeLong(ts);
    }

    /**
     * Reached through CREATOR; string fields hold whatever was written, so a null set before
     * parcelling comes back null rather than empty.
     */
    private TopicInfo(Parcel in) {
        tid = in.readLong();
        title = in.readString();
        sub_title = in.readString();
        type = in.readInt();
        link = in.readString();
        image = in.readString();
        ts = in.readLong();
    }

}
