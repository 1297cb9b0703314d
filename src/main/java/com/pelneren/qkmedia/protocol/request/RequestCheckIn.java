/*
 * Builds the check-in frame: a header, the length-prefixed 16-byte session, then flag as one
 * NumberZip value, and a trailing XOR check byte.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestCheckIn extends BaseRequest {

	byte[] session;
	private int flag;
	
	public RequestCheckIn( byte[] session, int flag) {
		super();
		// Decimal 11 and 1 equal 0x0b and 0x01. getBody passes the same values as byte literals,
		// so both places must change together.
		this.cmd = 11;
		this.subCmd = 1;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
		this.flag = flag;
	}

	@Override
	public byte[] getBody() {
		dataLen = ProtocolHead.createProtocolHead((byte) 11, (byte) 1, sequnce, data);

		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		// flag is the only field after the session, so the check byte follows it directly.
		dataLen += NumberZip.numberZip(data, dataLen, flag);

		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestCheckIn [session=" + UtilHelper.byteToHexString(session)
				+ ", flag=" + flag + "]";
	}
	
}
