/*
 * Decodes a successful login reply into user id, session token, points, check-in, VIP level and
 * VIP expiry, and carries those values across processes as a Parcelable. parseData walks the
 * inherited buffer from the inherited cursor dataLen, with each NumberZip.numberUnzip call
 * returning the next offset in slot 0 and the decoded value in slot 1. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseLogin extends BaseResponse implements Parcelable, Cloneable{
	static final int NET_STATE_NOT_NETWORKING = 1, NET_STATE_NETWORKING = 2,
			NET_STATE_LIMIT = 3, NET_STATE_UNKNOWN = 0;
	
	static final int NET_PERMISSION_NORMAL_SPEED = 1, NET_PERMISSION_HIGH_SPEED = 2, NET_PERMISSION_FORBID = 0;

	public int userId;
	/**
	 * Fixed 16-byte buffer: parseData copies at most 16 bytes into it, and toString prints 16
	 * bytes.
	 */
	public byte[] session = new byte[16];
	int sessionLength=0;
	public int points;
	public int checkIn;
	public int vipLevel;
	public int vipExpire;


	public int netState;
	public int netPermission;
	
	@Override
	public Object clone() {
		// super.clone makes a shallow copy, so the clone shares this session array with the
		// original; the catch path returns null.
		ResponseLogin obj = null;
		try {
			obj = (ResponseLogin) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public ResponseLogin(byte[] response) {
		super(response);
	}
 
	public ResponseLogin(Parcel in) {
		super(in);
		userId = in.readInt();
		// Fills the existing 16-byte array in place, so the parcel must hold a byte array of that
		// same length, as writeToParcel writes it.
		in.readByteArray(session);
		points = in.readInt();
		checkIn = in.readInt();
		vipLevel = in.readInt();
		vipExpire = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void parseData() {
		if (error == 0) {
			long userIdArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) userIdArr[0];
			userId = (int) userIdArr[1];
			long sessionLengthArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) sessionLengthArr[0];
			sessionLength = (int) sessionLengthArr[1];
			
			// The copy is clamped by the declared length, the 16-byte buffer and the bytes left;
			// e.g. declared 20 with 30 left copies 16, and declared 20 with 10 left copies 10.
			int copyLength = Math.max(0, Math.min(sessionLength, Math.min(session.length, data.length - dataLen)));
			System.arraycopy(data, dataLen, session, 0, copyLength);
			// The cursor moves by the declared length, not the copied count, so points is read
			// after the whole declared session.
			dataLen = dataLen+ sessionLength;
			
			
			long pointArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) pointArr[0];
			points = (int) pointArr[1];
			
			long checkInArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) checkInArr[0];
			checkIn = (int) checkInArr[1];
			
			
			
			long vipLevelArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) vipLevelArr[0];
			vipLevel = (int) vipLevelArr[1];
			
			
			long vipExpireArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) vipExpireArr[0];
			vipExpire = (int) vipExpireArr[1];
		}
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		String sessionStr = binary(session, 16);
		result += "ResponseLogin [userId=" + userId + ", session=[" + sessionStr
				+ "], points=" + points + ", checkIn=" + checkIn
				+ ", vipLevel=" + vipLevel + ", vipExpire=" + vipExpire;
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(userId);
		dest.writeByteArray(session);
		dest.writeInt(points);
		dest.writeInt(checkIn);
		dest.writeInt(vipLevel);
		dest.writeInt(vipExpire);
	}

	public static final Parcelable.Creator<ResponseLogin> CREATOR = new Creator<ResponseLogin>() {
		@Override
		public ResponseLogin createFromParcel(Parcel source) {
			return new ResponseLogin(source);
		}
		@Override
		public ResponseLogin[] newArray(int size) {
			return new ResponseLogin[size];
		}
	};
}
