/*
 * Decodes a single packed network-state number from the payload when error is zero, and carries it
 * across Parcels.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseSyncNetState extends BaseResponse implements Parcelable {

	public int netState;
	/**
	 * Masks for netState. With netState 0x25, netState & maskNetStep gives 5 from the low four
	 * bits, and netState & maskNetStatus gives 0x20. Both masks are static and not final, so
	 * changing one affects every instance.
	 */
	public static int maskNetStep = 0x0F;
	public static int maskNetStatus = 0x20;	
	public ResponseSyncNetState(Parcel in) {
		super(in);
		netState = in.readInt();
	}
	public ResponseSyncNetState(byte[] data) {
		super(data);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void parseData() {
		if(error == 0)
		{
			long[] ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int)ret[0];
			// Read from the current cursor in dataLen, which is then moved past the number.
			netState = (int)ret[1];
		}
	}
	@Override
	public String toString() {
		return super.toString()
				+ "ResponseNetState [netState=" + netState + "]";
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(netState);
	}
	public static final Creator<ResponseSyncNetState> CREATOR = new Creator<ResponseSyncNetState>() {

		@Override
		public ResponseSyncNetState createFromParcel(Parcel source) {
			return new ResponseSyncNetState(source);
		}

		@Override
		public ResponseSyncNetState[] newArray(int size) {
			return new ResponseSyncNetState[size];
		}
	};
}
