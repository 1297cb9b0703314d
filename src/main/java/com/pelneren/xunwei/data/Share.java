package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content handed to the share screen: a FlavorShare plus the page the share links to, written
 * after the inherited fields.
 */
public class Share extends FlavorShare {

    public String jumpUrl;

    public Share() {
    }

    public Share(Parcel in) {
        super(in);
        jumpUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(jumpUrl);
    }

    public static final Parcelable.Creator<Share> CREATOR
            = new Parcelable.Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };

    @Override
    public String toString() {
        return "Share{" + super.toString() + ", jumpUrl=" + jumpUrl + "}";
    }
}
