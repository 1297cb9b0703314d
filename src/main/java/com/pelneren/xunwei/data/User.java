/*
 * Holds a user's profile fields (uid, sex, nick, photo, des, city, province) and carries them
 * through a Parcel. The no-argument constructor sets numbers to -1 and strings to empty rather
 * than leaving the defaults.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable{

	public long uid;

    public int sex;

    public String nick;

    public long photo;

    public String des;

    public String city;

    public String province;

    /**
     * photo arrives as an int and widens to the long field, so values beyond int range can't be
     * set here.
     */
    public User(long uid, int sex, String nick, int photo, String des, String city, String province) {
        this.uid = uid;
        this.sex = sex;
        this.nick = nick;
        this.photo = photo;
        this.des = des;
        this.city = city;
        this.province = province;
    }

    /**
     * A User built here has -1, not 0, in uid, sex and photo, and empty, not null, strings;
     * FlavorInfo's no-argument constructor uses it as its default user.
     */
    public User() {
      this.uid = -1;
      this.sex = -1;
      this.photo = -1;
      this.nick = "";
      this.des = "";
      this.city = "";
      this.province = "";
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes uid, sex, nick, photo, des, city, province; User(Parcel) reads the same order, and
     * photo uses writeLong to match its long type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeInt(sex);
        dest.writeString(nick);
        dest.writeLong(photo);
        dest.writeString(des);
        dest.writeString(city);
        dest.writeString(province);
    }
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    public User(Parcel in){
        uid = in.readLong();
        sex = in.readInt();
        nick = in.readString();
        photo = in.readLong();
        des = in.readString();
        city = in.readString();
        province = in.readString();
    }

	@Override
	public String toString() {
		return "User{" +
                "uid=" + uid +
				", sex=" + sex +
				", nick='" + nick + '\''+
				", photo=" + photo +
				", des='" + des + '\''+
				", city='" + city + '\''+
				", province='" + province + '\''+
				'}';
	}
}
