/*
 * Decodes a lottery draw reply into six integers and passes them between processes as a
 * Parcelable. parseData reads lottery id, flags, total points, award id, status and timestamp in
 * that fixed order with NumberZip.numberUnzip. Each call returns the next offset in slot 0,
 * written back to the inherited cursor dataLen, and the value in slot 1. writeToParcel and the
 * Parcel constructor use that same field order.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseLottery extends BaseResponse implements Parcelable {
	public int lotteryId;
	public int flags;
	public int totalPoint;
	public int awardId;
	public int status;
	public int ts;
	public ResponseLottery(Parcel in) {
		super(in);
		lotteryId = in.readInt();
		flags = in.readInt();
		totalPoint = in.readInt();
		awardId = in.readInt();
		status = in.readInt();
		ts = in.readInt();
	}
	public ResponseLottery(byte[] response) {
		super(response);
	}
	/**
	 * Behaves the same as the byte-array constructor and adds no handling of its own.
	 */
	public static ResponseLottery getInstance(byte[] response){
		ResponseLottery responseLottery = new ResponseLottery(response);
		return responseLottery;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void parseData() {
		// On a nonzero error code no bytes are read and every field keeps zero.
		if (error == 0) {
			long lotteryIdArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) lotteryIdArr[0];
			lotteryId = (int) lotteryIdArr[1];

			long flagsArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) flagsArr[0];
			flags = (int) flagsArr[1];

			long totalPointArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) totalPointArr[0];
			totalPoint = (int) totalPointArr[1];
			
			long awardIdArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) awardIdArr[0];
			awardId = (int) awardIdArr[1];
			
			long statusArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) statusArr[0];
			status = (int) statusArr[1];
			
			// Each decoded long is narrowed to int, so values outside the int range wrap.
			long tsArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) tsArr[0];
			ts = (int) tsArr[1];
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result += "ResponseLottery [lotteryId=" + lotteryId
				+ ", flags=" + flags 
				+ ", totalPoint=" + totalPoint 
				+ ", awardId=" + awardId 
				+ ", status=" + status 
				+ ", ts=" + ts +"]";
		return result;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(lotteryId);
		// this.flags names the field, because the parameter called flags shadows it.
		dest.writeInt(this.flags);
		dest.writeInt(totalPoint);
		dest.writeInt(awardId);
		dest.writeInt(status);
		dest.writeInt(ts);
	}
	
	public static final Parcelable.Creator<ResponseLottery> CREATOR = new Creator<ResponseLottery>() {
		@Override
		public ResponseLottery createFromParcel(Parcel source) {
			return new ResponseLottery(source);
		}
		@Override
		public ResponseLottery[] newArray(int size) {
			return new ResponseLottery[size];
		}
	};
	

}
