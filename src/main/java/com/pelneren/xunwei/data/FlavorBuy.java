/*
 * Holds one purchase entry (id, name, price, image, url) and moves it through a Parcel. The only
 * constructor is private and reads a Parcel, so code outside the class obtains instances through
 * CREATOR.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FlavorBuy implements Parcelable {

	/**
	 * Reads long, string, int, string, string in the order writeToParcel writes them; changing
	 * either side alone shifts every later field.
	 */
	private FlavorBuy(Parcel in) {
		id = in.readLong();
        name = in.readString();
        price = in.readInt();
        image = in.readString();
        url = in.readString();
	}
    /**
     * id is the only long field, so it needs writeLong/readLong; int calls here would misalign the
     * fields that follow.
     */
    public long id;
    public String name;
    public int price;
    public String image;
    public String url;
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeString(image);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<FlavorBuy> CREATOR
            = new Parcelable.Creator<FlavorBuy>() {
        @Override
        public FlavorBuy createFromParcel(Parcel in) {
            return new FlavorBuy(in);
        }

        @Override
        public FlavorBuy[] newArray(int size) {
            return new FlavorBuy[size];
        }
    };
    @Override
    public String toString() {
        return "FlavorBuy{" +
        		"id='" + id + '\'' +
                "name='" + name + '\'' +
                ", price=" + price +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
