/*
 * Holds a User, a list of BindType entries and several counts and flags, and can pass through an
 * Android Parcel. writeToParcel writes user, bind_types, attention, fans, favorite and
 * flavor_count in that order. The Parcel constructor must read them in the same order, since a
 * Parcel carries no field names. Fields outside that sequence, plus error and message, keep their
 * defaults on a rebuilt copy.
 */
package com.pelneren.xunwei.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.base.utils.StringHelper;
import com.pelneren.xunwei.data.BindType;
import com.pelneren.xunwei.data.User;

import java.util.ArrayList;

public class ResponseUserInfo extends BaseResponse implements Parcelable {

    public int flavor;
    public User user;  // 用户基本信息
    public ArrayList<BindType> bind_types; // 用户绑定类型列表
    public int attention; // 关注数
    public int fans;    // 粉丝数
    public int favorite;    //  喜欢数
    public int is_attention;
    public int flavor_count;
    public int total;

    /**
     * Pre-creates user and bind_types so that neither is null on a new instance.
     */
    public ResponseUserInfo() {
        user = new User();
        bind_types = new ArrayList<>();
    }

    /**
     * Prints each field except flavor, with error and message last.
     */
    @Override
    public String toString() {
        return "ResponseUserInfo{" +
                "user=" + user +
                ", bind_types=" + StringHelper.collectionToString(bind_types) +
                ", attention=" + attention +
                ", fans=" + fans +
                ", favorite=" + favorite +
                ", is_attention=" + is_attention +
                ", flavor_count=" + flavor_count +
                ", total=" + total +
                "}" + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 0 passes no write flags to User's writeToParcel; a null user is written as a null
        // marker.
        dest.writeParcelable(user, 0);
        dest.writeList(bind_types);
        dest.writeInt(attention);
        dest.writeInt(fans);
        dest.writeInt(favorite);
        dest.writeInt(flavor_count);
    }

    /**
     * Private, so it is reached through CREATOR. It reads the six values in write order, using
     * User's class loader for both the user and the bind_types elements.
     */
    private ResponseUserInfo(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        bind_types = in.readArrayList(User.class.getClassLoader());
        attention = in.readInt();
        fans = in.readInt();
        favorite = in.readInt();
        flavor_count = in.readInt();
    }

    public static final Creator<ResponseUserInfo> CREATOR = new Creator<ResponseUserInfo>() {
        @Override
        public ResponseUserInfo createFromParcel(Parcel in) {
            return new ResponseUserInfo(in);
        }

        @Override
        public ResponseUserInfo[] newArray(int size) {
            return new ResponseUserInfo[size];
        }
    };
}
