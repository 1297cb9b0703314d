/*
 * Holds one order's details (an order number, timestamp, score, image, names, price and two ids)
 * and carries them between components as a Parcelable. Numeric fields start at zero and strings at
 * null until set.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfoV2 implements Parcelable {

    public String order_num;
    public long ts = 0;
    public float score = 0;
    public String image;
    public String name;
    public String username;
    public int price = 0;
    public long fid = 0;
    public long buyid = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a string, long, float, three strings, int and two longs; the private Parcel
     * constructor reads the identical sequence, so a new field must be added at the same spot in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_num);
        dest.writeLong(ts);
        dest.writeFloat(score);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeInt(price);
        dest.writeLong(fid);
        dest.writeLong(buyid);
    }

    /**
     * The Parcel constructor is private, so Android unparcels through this CREATOR.
     */
    public static final Parcelable.Creator<OrderInfoV2> CREATOR
            = new Parcelable.Creator<OrderInfoV2>() {
        @Override
        public OrderInfoV2 createFromParcel(Parcel in) {
            return new OrderInfoV2(in);
        }

        @Override
        public OrderInfoV2[] newArray(int size) {
            return new OrderInfoV2[size];
        }
    };

    public OrderInfoV2() {
    }

    private OrderInfoV2(Parcel in) {
        order_num = in.readString();
        ts = in.readLong();
        score = in.readFloat();
        image = in.readString();
        name = in.readString();
        username = in.readString();
        price = in.readInt();
        fid = in.readLong();
        buyid = in.readLong();
    }

    /**
     * Starts with Object.toString(), the class name and hash code, then appends the fields, e.g.
     * ...OrderInfoV2@1a2b OrderInfoV2{order_num='...'.
     */
    public String toString(){
        return  super.toString()
                + " OrderInfoV2{" +
                "order_num='" + order_num + '\'' +
                ", ts=" + ts +
                ", score=" + score +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", price=" + price +
                ", fid=" + fid +
                ", buyid=" + buyid +
                '}';
    }
}
