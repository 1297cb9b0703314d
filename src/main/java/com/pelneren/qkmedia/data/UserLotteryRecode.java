/*
 * Holds one lottery draw record as a Parcelable: the drawing user's uiid and uid, the draw time
 * and the award. The Parcel constructor and writeToParcel handle these four fields in the same
 * order.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 乐透抽奖记录实体
 */
public class UserLotteryRecode implements Parcelable {

	public int uiid; // 抽奖用户的UIID
	public String uid;
	public String time; // 抽奖时间格式时间
	LotteryAwards awards; //奖项

	public UserLotteryRecode() {
	}

	public UserLotteryRecode(Parcel in) {
		this.uiid = in.readInt();
		this.uid = in.readString();
		this.time = in.readString();
		// readValue restores whatever type writeValue recorded, including null. It needs a class
		// loader that can find LotteryAwards, so this class's own loader is passed.
		this.awards = (LotteryAwards) in.readValue(getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order of int, string, string, value must stay the same as the read order in
		// the Parcel constructor.
		dest.writeInt(this.uiid);
		dest.writeString(this.uid);
		dest.writeString(this.time);
		dest.writeValue(this.awards);
	}

	public static final Parcelable.Creator<UserLotteryRecode> CREATOR = new Parcelable.Creator<UserLotteryRecode>() {
		@Override
		public UserLotteryRecode createFromParcel(Parcel in) {
			return new UserLotteryRecode(in);
		}

		@Override
		public UserLotteryRecode[] newArray(int size) {
			return new UserLotteryRecode[size];
		}
	};
}
