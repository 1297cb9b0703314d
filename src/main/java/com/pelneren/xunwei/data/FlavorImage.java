/*
 * Holds three strings, url_s, url_l and des, and carries them through a Parcel. Its only
 * constructor takes a Parcel, so there is no no-argument way to build one.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FlavorImage implements Parcelable {

    public String url_s;
    public String url_l;
    public String des;
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * The order url_s, url_l, des must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(url_s);
            dest.writeString(url_l);
            dest.writeString(des);
    }
    public FlavorImage(Parcel in){
        url_s = in.readString();
        url_l = in.readString();
        des = in.readString();
    }
    /**
     * CREATOR passes each Parcel it unpacks to the public Parcel constructor.
     */
    public static final Parcelable.Creator<FlavorImage> CREATOR
            = new Parcelable.Creator<FlavorImage>() {
        @Override
        public FlavorImage createFromParcel(Parcel source) {
            return new FlavorImage(source);
        }

        @Override
        public FlavorImage[] newArray(int size) {
            return new FlavorImage[size];
        }
    };
    public String toString(){
        return  "FlavorImage{" +
                "url_s=" + url_s +
                "url_l=" + url_l +
                "des=" + des +
                "}";
    }
}
