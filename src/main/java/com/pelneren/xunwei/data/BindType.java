/*
 * Carries two strings, type and open_id, and lets Android pass them between components as a
 * Parcelable. Both start as empty strings.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BindType implements Parcelable {

    public String type = "";
    public String open_id = "";

    public BindType() {
    }

    public String toString(){
        return "BindType{" +
                "type='" + type + '\'' +
                ", open_id='" + open_id + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes type then open_id; the private Parcel constructor must read them in this same order
     * or the two values swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(type);
         dest.writeString(open_id);
    }

    /**
     * Parcel rebuilds a BindType through this CREATOR, since the Parcel constructor is private.
     */
    public static final Parcelable.Creator<BindType> CREATOR = new Parcelable.Creator<BindType>() {
                @Override
                public BindType createFromParcel(Parcel in) {
                    return new BindType(in);
                }

                @Override
                public BindType[] newArray(int size) {
                    return new BindType[size];
                }
            };
    private BindType(Parcel in){
        type = in.readString();
        open_id = in.readString();
    }


}
