package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable category of a flavor: id and name, written and read in that order.
 */
public class CategoryInfo implements Parcelable {

    public long cid;
    public String name;

    public CategoryInfo() {
    }

    public CategoryInfo(Parcel in) {
        cid = in.readLong();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cid);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<CategoryInfo> CREATOR
            = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    @Override
    public String toString() {
        return "CategoryInfo{" +
                "cid=" + cid +
                ", name='" + name + '\'' +
                '}';
    }
}
