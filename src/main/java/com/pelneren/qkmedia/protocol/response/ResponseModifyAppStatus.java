/*
 * Decodes the reply to an app status change into app id, flags, status, points awarded and total
 * points, and carries them as a Parcelable. parseData reuses one array for each
 * NumberZip.numberUnzip result. It takes the next offset from slot 0 into the inherited cursor
 * dataLen and the value from slot 1, so the five reads must stay in this order to match the reply
 * layout. writeToParcel and the Parcel constructor share the same field order.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseModifyAppStatus extends BaseResponse implements Parcelable {
	public int appId;
	public int flags;
	public int status;
	public int point;
	public int totalPoint;
	public ResponseModifyAppStatus(Parcel in) {
		super(in);
		appId = in.readInt();
		flags = in.readInt();
		status = in.readInt();
		point = in.readInt();
		totalPoint = in.readInt();
	}
	public ResponseModifyAppStatus(byte[] response) {
		super(response);
	}
	public static ResponseModifyAppStatus getInstance(byte[] response){
		ResponseModifyAppStatus responseUpdateAppStatus = new ResponseModifyAppStatus(response);
		return responseUpdateAppStatus;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void parseData() {
		// A nonzero error code skips every read, and the fields stay zero.
		if (error == 0) {
			long tempArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) tempArr[0];
			appId = (int) tempArr[1];
			
			// Reusing tempArr works because each value is copied into its field before the next
			// call replaces the array.
			tempArr = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) tempArr[0];
			flags = (int) tempArr[1];
			
			tempArr = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) tempArr[0];
			status = (int) tempArr[1];
			
			
			tempArr = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) tempArr[0];
			point = (int) tempArr[1];
			
			
			tempArr = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) tempArr[0];
			totalPoint = (int) tempArr[1];
		}
	}
	@Override
	public String toString() {
		String result = super.toString();
		result += "ResponseModifyAppStatus [appId=" + appId + ", flags=" + flags
				+ ", status=" + status + ", point=" + point + ", totalPoint="
				+ totalPoint + "]";
		return result;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(appId);
		// this.flags names the field, because the parameter called flags shadows it.
		dest.writeInt(this.flags);
		dest.writeInt(status);
		dest.writeInt(point);
		dest.writeInt(totalPoint);
	}
	public static final Parcelable.Creator<ResponseModifyAppStatus> CREATOR = new Creator<ResponseModifyAppStatus>() {
		@Override
		public ResponseModifyAppStatus createFromParcel(Parcel source) {
			return new ResponseModifyAppStatus(source);
		}
		@Override
		public ResponseModifyAppStatus[] newArray(int size) {
			return new ResponseModifyAppStatus[size];
		}
	};


}
