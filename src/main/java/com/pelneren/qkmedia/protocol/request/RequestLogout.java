/*
 * Builds the cmd 0x0a/0x63 logout frame: a header, the length-prefixed 16-byte session and a
 * trailing XOR check byte.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestLogout extends BaseRequest {
	byte[] session;

	public RequestLogout( byte[] session) {
		super();
		this.session = session;
		this.cmd = 0x0a;
		this.subCmd = 0x63;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
	}

	@Override
	public byte[] getBody() {

		// Rebuilds from offset 0 on every call but reuses the sequence drawn in the constructor.
		// The literals must match the constructor's cmd and subCmd.
		dataLen = ProtocolHead.createProtocolHead((byte) 0x0a, (byte) 0x63,
				sequnce, data);
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestLogout [session=" + UtilHelper.byteToHexString(session)
				+ "]";
	}

}
