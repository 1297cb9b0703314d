/*
 * Holds an account that is both a row of the acount table and a Parcelable. Only the phone number,
 * password and token are mapped to columns, and the phone number is the key. Every @DBIgnore field
 * lives only in memory. Nine fields cross a Parcel, in a fixed order shared by the Parcel
 * constructor and writeToParcel.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "acount")
public class AcountInfo implements Parcelable {

	public static final String COL_NAME_PHONE_NUM = "phone_num";

	public static final String COL_NAME_PASSWORD = "password";

	public static final String COL_NAME_TOKEN = "token";
	
	public static final String COL_NAME_NICK= "nick";
	
	public static final String COL_NAME_PHOTO_URL= "photo_url";
	
	public static final String COL_NAME_SEX= "sex";
	
	public static final String COL_NAME_COIN= "coin";
	
	public static final String COL_NAME_NETWORK_END_DATE="network_end_date";

	/**
	 * This is the row key, so its default applies to any instance that never gets a number.
	 */
	@DBField(name = COL_NAME_PHONE_NUM, id = true)
	public String acountNum="00000000000";

	@DBField(name = COL_NAME_PASSWORD)
	public String password;

	@DBField(name = COL_NAME_TOKEN)
	public String token;
	
	@DBIgnore
	public String nick="xxx";
	
	@DBIgnore
	String photoUrl;
	
	@DBIgnore
	public int sex;
	
	@DBIgnore
	public int coin;
	
	@DBIgnore
	public int bounty=0;
	
	@DBIgnore
	public String networkEndDate;
	
	@DBIgnore
	public int acountState;
    
    @DBIgnore
    public int residualTime;
    
    @DBIgnore
    public String ss;
    
    @DBIgnore
    public int bandWidth;
    
    @DBIgnore
    public int flow4g;
	
	@Override
	public int describeContents() {
		return 0;
	}

	public AcountInfo() {

	}

	/**
	 * The reads must match writeToParcel's order exactly, or each later field gets the wrong
	 * value. bounty, acountState, residualTime, bandWidth and flow4g are not carried, so a copy
	 * holds their defaults, for example bounty 0.
	 */
	public AcountInfo(Parcel in) {
		this.acountNum = in.readString();
		this.password = in.readString();
		this.token = in.readString();
		this.nick=in.readString();
		this.photoUrl=in.readString();
		this.sex=in.readInt();
		this.coin=in.readInt();
		this.networkEndDate=in.readString();
		this.ss=in.readString();
	}
	
	@Override
	public String toString() {
		// Prints the number, nick, sex, coin and end date only. The password and token are left
		// out.
		return String.format("AcountInfo:{\nacountNum:%s\nnick:%s\nsex:%d\ncoin:%d\nnetworkEndDate:%s\n}", acountNum,nick,sex,coin,networkEndDate);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change here needs the same change in the Parcel constructor.
		dest.writeString(acountNum);
		dest.writeString(password);
		dest.writeString(token);
		dest.writeString(nick);
		dest.writeString(photoUrl);
		dest.writeInt(sex);
		dest.writeInt(coin);
		dest.writeString(networkEndDate);
		dest.writeString(ss);
	}

	public static final Parcelable.Creator<AcountInfo> CREATOR = new Parcelable.Creator<AcountInfo>() {
		public AcountInfo createFromParcel(Parcel in) {
			return new AcountInfo(in);
		}

		public AcountInfo[] newArray(int size) {
			return new AcountInfo[size];
		}
	};

}
