/*
 * Decodes a portal account reply from the inherited buffer at the inherited cursor dataLen. It
 * reads, in order, a UTF-8 phone number with a one-byte length, a length-prefixed session of which
 * at most 16 bytes are kept, and a net state.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;

import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

import java.nio.charset.Charset;

public class ResponsePortalAccount extends BaseResponse {
	String phoneNo;
	byte[] session;
	int netState;

	public int getNetState() {
		return netState;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public byte[] getSession() {
		return session;
	}

	@Override
	public void parseData() {
		if (error == 0) {
			// The length comes from one raw byte rather than NumberZip, and the cursor steps past
			// it before the copy.
			int accountLength = data[dataLen];
			dataLen++;
			byte[] acNo = new byte[accountLength];
			System.arraycopy(data, dataLen, acNo, 0,accountLength);
			phoneNo = new String(acNo, Charset.forName("utf-8"));
			dataLen += accountLength;
			long sessionLengthArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) sessionLengthArr[0];
			int sessionLength = (int) sessionLengthArr[1];
			// A new array is allocated on every parse, so any array given through setSession is
			// replaced.
			session = new byte[16];
			int copyLength = Math.max(0, Math.min(sessionLength, Math.min(session.length, data.length - dataLen)));
			System.arraycopy(data, dataLen, session, 0,copyLength);
			// As in the login reply, the cursor skips the whole declared length even when fewer
			// bytes were copied.
			dataLen += sessionLength;
			long netStateArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) netStateArr[0];
			netState = (int) netStateArr[1];
		}
	}

	public ResponsePortalAccount(byte[] response) {
		super(response);
	}

	public ResponsePortalAccount(Parcel in) {
		super(in);
	}

	public void setNetState(int netState) {
		this.netState = netState;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setSession(byte[] session) {
		this.session = session;
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "ResponsePortalAccount [phoneNo=" + phoneNo + ", session="
				+ UtilHelper.byteToHexString(session) + ", netState=" + netState + "]";
		return result;
	}

}
