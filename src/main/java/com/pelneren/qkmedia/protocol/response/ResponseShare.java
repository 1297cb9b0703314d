/*
 * Decodes a share result as four consecutive NumberZip values read from the cursor in dataLen: the
 * share count, the points from this share, the point total and a server timestamp. The same values
 * are mirrored through a Parcel, and nothing is decoded when error is nonzero.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseShare extends BaseResponse implements Parcelable {

	public static ResponseShare getInstance(byte[] data)
	{
		return new ResponseShare(data);
	}
	public ResponseShare(byte[] data) {
		super(data);
	}

	/**
	 * 分享次数
	 */
	public int shareCount;
	
	/**
	 * 本次获得积分
	 */
	public int point;
	
	/**
	 * 总积分
	 */
	public int totalPoint;
	
	/**
	 * Package-private and stored as int, so only the low 32 bits of the decoded value are kept.
	 */
	int serverTs;

	public ResponseShare(Parcel in) {
		super(in);
		shareCount = in.readInt();
		point = in.readInt();
		totalPoint = in.readInt();
		// Read order must match writeToParcel: shareCount, point, totalPoint, serverTs, all after
		// the base fields.
		serverTs = in.readInt();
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
			shareCount = (int) ret[1];
			
			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			point = (int) ret[1];
			
			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			totalPoint = (int) ret[1];
			
			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			serverTs = (int) ret[1];
		}
	}

	@Override
	public String toString() {
		return super.toString() + "ResponseShare [shareCount=" + shareCount
				+ ", point=" + point + ", totalPoint=" + totalPoint
				+ ", serverTs=" + serverTs + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(shareCount);
		dest.writeInt(point);
		dest.writeInt(totalPoint);
		dest.writeInt(serverTs);
	}
	
	public static final Creator<ResponseShare> CREATOR = new Creator<ResponseShare>() {

		@Override
		public ResponseShare createFromParcel(Parcel source) {
			return new ResponseShare(source);
		}

		@Override
		public ResponseShare[] newArray(int size) {
			return new ResponseShare[size];
		}
	};
}
