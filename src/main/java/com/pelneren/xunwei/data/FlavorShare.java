/*
 * Holds a title, content and image string and moves them through a Parcel; the no-argument
 * constructor leaves all three null.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FlavorShare implements Parcelable {

	public String title;
    public String content;
    public String image;

    public FlavorShare() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes title, content, image; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
    }
    public FlavorShare(Parcel in){
    	title = in.readString();
        content = in.readString();
        image = in.readString();
    }
    /**
     * CREATOR hands each Parcel to the public Parcel constructor.
     */
    public static final Parcelable.Creator<FlavorShare> CREATOR
            = new Parcelable.Creator<FlavorShare>() {
        @Override
        public FlavorShare createFromParcel(Parcel source) {
            return new FlavorShare(source);
        }

        @Override
        public FlavorShare[] newArray(int size) {
            return new FlavorShare[size];
        }
    };
    public String toString(){
        return  "FlavorImage{" +
                "title=" + title +
                "content=" + content +
                "image=" + image +
                "}";
    }
}
