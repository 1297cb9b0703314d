/*
 * Builds the cmd 0x0a/0x05 frame, which carries only the session: a header, a NumberZip length of
 * 16, the 16 session bytes and a trailing XOR byte.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestAccount extends BaseRequest {
	byte[] session;
	
	
	public RequestAccount( byte[] session) {
		super();
		this.cmd = 0x0a;
		this.subCmd = 0x05;
		// The sequence is drawn once here, so every getBody call re-encodes with the same value.
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
	}
	
	@Override
	public byte[] getBody() {
		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		// session must hold at least 16 bytes, or arraycopy throws.
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestAccount [session="
				+ UtilHelper.byteToHexString(session) + "]";
	}

}
