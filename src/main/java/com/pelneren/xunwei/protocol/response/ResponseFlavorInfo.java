/*
 * Holds the base, stat, share, buy_list, cat and user parts plus three int flags, and can pass
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, because a Parcel is read back in sequence with no field names. CREATOR
 * is what the platform uses to rebuild instances. The error and message from BaseResponse are not
 * written, so a rebuilt copy has error 0 and an empty message.
 */
package com.pelneren.xunwei.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.CategoryInfo;
import com.pelneren.xunwei.data.FlavorBase;
import com.pelneren.xunwei.data.FlavorBuy;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.FlavorShare;
import com.pelneren.xunwei.data.FlavorStatistics;
import com.pelneren.xunwei.data.User;

import java.util.ArrayList;

public class ResponseFlavorInfo extends BaseResponse implements Parcelable {

    public FlavorBase base;
    public FlavorStatistics stat;
    public FlavorShare share;
    public ArrayList<FlavorBuy> buy_list;
    public CategoryInfo cat;
    public User user;
    public int is_approve;
    public int is_collect;
    public int is_grad;

    /**
     * Pre-creates base, stat, buy_list and user so they are non-null on a new instance; share and
     * cat stay null until assigned.
     */
    public ResponseFlavorInfo() {
        base = new FlavorBase();
        stat = new FlavorStatistics();
        buy_list = new ArrayList<>();
        user = new User();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its data, and a null field is
        // written as a null marker that readParcelable returns as null, so share and cat may be
        // null here.
        dest.writeParcelable(base, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(stat, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(share, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // writeList writes each element through writeValue with its own type tag, so each element
        // must be of a type writeValue supports.
        dest.writeList(buy_list);
        dest.writeParcelable(cat, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(user, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(is_approve);
        dest.writeInt(is_collect);
        dest.writeInt(is_grad);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, passing this class's loader so
     * nested Parcelable classes can be found.
     */
    public ResponseFlavorInfo(Parcel in) {
        base = in.readParcelable(getClass().getClassLoader());
        stat = in.readParcelable(getClass().getClassLoader());
        share = in.readParcelable(getClass().getClassLoader());
        buy_list = in.readArrayList(getClass().getClassLoader());
        cat = in.readParcelable(getClass().getClassLoader());
        user = in.readParcelable(getClass().getClassLoader());
        is_approve = in.readInt();
        is_collect = in.readInt();
        is_grad = in.readInt();
    }

    /**
     * Used by the platform to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<ResponseFlavorInfo> CREATOR = new Creator<ResponseFlavorInfo>() {
        @Override
        public ResponseFlavorInfo createFromParcel(Parcel in) {
            return new ResponseFlavorInfo(in);
        }

        @Override
        public ResponseFlavorInfo[] newArray(int size) {
            return new ResponseFlavorInfo[size];
        }
    };

    /**
     * The text starts with FlavorInfo{ and leaves out error and message.
     */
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
                ", is_grad=" + is_grad +
                "}";
    }
}
