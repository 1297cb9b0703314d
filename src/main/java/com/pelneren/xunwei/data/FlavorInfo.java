/*
 * Aggregates a flavor's parts: FlavorBase, FlavorStatistics, CategoryInfo, FlavorShare, a list of
 * FlavorBuy, a User and two ints, is_approve and is_collect. It crosses Android component
 * boundaries as a Parcelable whose nested parts are parcelled in turn. copyResponseFlavorInfo
 * builds one from a ResponseFlavorInfo by sharing that object's field references.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.protocol.response.ResponseFlavorInfo;

import java.util.ArrayList;

public class FlavorInfo implements Parcelable {

    /**
     * base, stat, cat, share and user go through writeParcelable, so their types must implement
     * Parcelable.
     */
    public FlavorBase base;
    public FlavorStatistics stat;
    public CategoryInfo cat;
    public FlavorShare share;
    public ArrayList<FlavorBuy> buy_list;
    public User user;
    public int is_approve;
    public int is_collect;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Fields are written in the order base, stat, share, buy_list, cat, user, then the two
        // ints; the Parcel constructor reads the same sequence, with share before cat, unlike the
        // field declarations.
        dest.writeParcelable(base, 1);
        dest.writeParcelable(stat, 1);
        dest.writeParcelable(share, 1);
        // writeList writes each FlavorBuy as a tagged value, and readArrayList below needs a class
        // loader that can find FlavorBuy to rebuild them.
        dest.writeList(buy_list);
        dest.writeParcelable(cat, 1);
        dest.writeParcelable(user, 1);
        dest.writeInt(is_approve);
        dest.writeInt(is_collect);
    }

    public FlavorInfo(Parcel in) {
        base = in.readParcelable(getClass().getClassLoader());
        stat = in.readParcelable(getClass().getClassLoader());
        share = in.readParcelable(getClass().getClassLoader());
        buy_list = in.readArrayList(getClass().getClassLoader());
        cat = in.readParcelable(getClass().getClassLoader());
        user = in.readParcelable(getClass().getClassLoader());
        is_approve = in.readInt();
        is_collect = in.readInt();
    }

    public static final Parcelable.Creator<FlavorInfo> CREATOR
            = new Parcelable.Creator<FlavorInfo>() {
        @Override
        public FlavorInfo createFromParcel(Parcel source) {
            return new FlavorInfo(source);
        }

        @Override
        public FlavorInfo[] newArray(int size) {
            return new FlavorInfo[size];
        }
    };

    /**
     * cat and buy_list stay null here, so code reading a fresh FlavorInfo must check them.
     */
    public FlavorInfo() {
        base = new FlavorBase();
        stat = new FlavorStatistics();
        share = new FlavorShare();
        user = new User();
    }

    @Override
    public String toString() {
        return "FlavorInfo{" +
                "base=" + base +
                ", stat=" + stat +
                ", share=" + share +
                ", buy_list=" + StringHelper.collectionToString(buy_list) +
                ", cat=" + cat +
                ", user=" + user +
                ", is_approve=" + is_approve +
                ", is_collect=" + is_collect +
                '}';
    }

    /**
     * Null input gives null. Otherwise the new object points at the same nested objects and list
     * as the response, so a change made through either is seen by both, and the four defaults made
     * by the constructor are discarded.
     */
    public static FlavorInfo copyResponseFlavorInfo(ResponseFlavorInfo flavor) {
        FlavorInfo newFlavorInfo = null;
        if (flavor == null) {
            newFlavorInfo = null;
        } else {
            newFlavorInfo = new FlavorInfo();
            newFlavorInfo.base = flavor.base;
            newFlavorInfo.stat = flavor.stat;
            newFlavorInfo.cat = flavor.cat;
            newFlavorInfo.share = flavor.share;
            newFlavorInfo.buy_list = flavor.buy_list;
            newFlavorInfo.is_collect = flavor.is_collect;
            newFlavorInfo.is_approve = flavor.is_approve;
            newFlavorInfo.user = flavor.user;
        }
        return newFlavorInfo;
    }
}
