/*
 * Decodes a forced-offline notice (a user id, a session of up to 16 bytes and a reason code) and
 * carries it across Parcels. Unlike the other responses, parseData does not test error. It first
 * calls ProtocolHead.parseProtocolHead and reads the body from the offset that call returns, using
 * a local offset instead of dataLen.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class ResponseUserOffline extends BaseResponse implements Parcelable {

	public static ResponseUserOffline getInstance(byte[] data)
	{
		return new ResponseUserOffline(data);
	}
	public ResponseUserOffline(byte[] data) {
		super(data);
	}

	
	public long userId;
	/**
	 * Fixed at 16 bytes. parseData copies into this array in place, so a shorter session leaves
	 * the remaining bytes as they were.
	 */
	public byte[] session = new byte[16];
	public int reason;
	
	public ResponseUserOffline(Parcel in) {
		super(in);
		userId = in.readLong();
		// Fills the existing 16-byte array, so the Parcel must hold an array of that same length;
		// writeToParcel ensures this by writing session.
		in.readByteArray(session);
		reason = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void parseData() {
		int offset = ProtocolHead.parseProtocolHead(this, data);
		long[] ret = NumberZip.numberUnzip(data, offset);
		offset = (int) ret[0];
		userId = ret[1];
		
		ret = NumberZip.numberUnzip(data,offset);
		offset = (int) ret[0];
		// The length must be 0 to 16 and must fit in the bytes remaining; otherwise this throws
		// before copying.
		if (ret[1] < 0 || ret[1] > session.length || ret[1] > data.length - offset) {
			throw new IndexOutOfBoundsException("session length " + ret[1]);
		}
		int len = (int) ret[1];
		System.arraycopy(data, offset, session, 0, len);
		offset += len;
		
		ret = NumberZip.numberUnzip(data,offset);
		offset = (int) ret[0];
		reason = (int) ret[1];
	}

	@Override
	public String toString() {
		return super.toString()
				+ "ResponseUserOffline [userId=" + userId + ", session="
				+ UtilHelper.byteToHexString(session) + ", reason="
				+ reason + "]";
	}
	
	private String sessionToString()
	{
		// Each byte prints as two hex digits, negative bytes included, so the result is always 32
		// characters. It needs session to hold at least 16 bytes.
		String re = String.format("%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x",
				session[0], session[1], session[2], session[3], session[4], session[5], session[6], session[7],
				session[8], session[9], session[10], session[11], session[12], session[13], session[14], session[15]);
		return re;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(userId);
		dest.writeByteArray(session);
		dest.writeInt(reason);
	}
	
	public static final Creator<ResponseUserOffline> CREATOR = new Creator<ResponseUserOffline>() {

		@Override
		public ResponseUserOffline createFromParcel(Parcel source) {
			return new ResponseUserOffline(source);
		}

		@Override
		public ResponseUserOffline[] newArray(int size) {
			return new ResponseUserOffline[size];
		}
	};
}
