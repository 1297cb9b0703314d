package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable core of a flavor: id, name, description, price in cents, time in ms and its images.
 * Fields are written and read in the same order; imgs starts empty rather than null.
 */
public class FlavorBase implements Parcelable {

    private long fid;
    private String name;
    private String des;
    private int price;
    private long ts;
    private ArrayList<FlavorImage> imgs = new ArrayList<FlavorImage>();

    public FlavorBase() {
    }

    public FlavorBase(Parcel in) {
        fid = in.readLong();
        name = in.readString();
        des = in.readString();
        price = in.readInt();
        ts = in.readLong();
        imgs = in.createTypedArrayList(FlavorImage.CREATOR);
    }

    public long getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public int getPrice() {
        return price;
    }

    public long getTs() {
        return ts;
    }

    public List<FlavorImage> getImgs() {
        return imgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fid);
        dest.writeString(name);
        dest.writeString(des);
        dest.writeInt(price);
        dest.writeLong(ts);
        dest.writeTypedList(imgs);
    }

    public static final Parcelable.Creator<FlavorBase> CREATOR
            = new Parcelable.Creator<FlavorBase>() {
        @Override
        public FlavorBase createFromParcel(Parcel source) {
            return new FlavorBase(source);
        }

        @Override
        public FlavorBase[] newArray(int size) {
            return new FlavorBase[size];
        }
    };

    @Override
    public String toString() {
        return "FlavorBase{" +
                "fid=" + fid +
                ", name='" + name + '\'' +
                ", des='" + des + '\'' +
                ", price=" + price +
                ", ts=" + ts +
                ", imgs=" + imgs +
                '}';
    }
}
