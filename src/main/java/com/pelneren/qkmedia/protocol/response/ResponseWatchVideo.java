/*
 * Decodes the points earned by one video view and the new point total as two consecutive NumberZip
 * values, read from the cursor in dataLen when error is zero. Both values are mirrored through a
 * Parcel.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseWatchVideo extends BaseResponse implements Parcelable {

	public static ResponseWatchVideo getInstance(byte[] data)
	{
		return new ResponseWatchVideo(data);
	}
	public ResponseWatchVideo(byte[] data) {
		super(data);
	}

	/**
	 * 本次获得积分
	 */
	public int point;
	
	/**
	 * 总积分
	 */
	public int totalPoint;
	
	public ResponseWatchVideo(Parcel in) {
		super(in);
		// Reads in the same order that writeToParcel writes, point then totalPoint, after the base
		// fields.
		point = in.readInt();
		totalPoint = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void parseData() {
		if (error == 0) {
			long[] ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			// Both values are cast to int, so only their low 32 bits are kept.
			point = (int) ret[1];
			
			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			totalPoint = (int) ret[1];
		}	
	}

	@Override
	public String toString() {
		return super.toString() + "ResponseWatchVideo [point=" + point
				+ ", totalPoint=" + totalPoint + "]";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(point);
		dest.writeInt(totalPoint);
	}
	
	public static final Creator<ResponseWatchVideo> CREATOR = new Creator<ResponseWatchVideo>() {

		@Override
		public ResponseWatchVideo createFromParcel(Parcel source) {
			return new ResponseWatchVideo(source);
		}

		@Override
		public ResponseWatchVideo[] newArray(int size) {
			return new ResponseWatchVideo[size];
		}
	};
	
}
