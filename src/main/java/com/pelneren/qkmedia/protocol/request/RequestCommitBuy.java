/*
 * Builds the cmd 0x0d/0x02 frame: a header, the length-prefixed 16-byte session, then the order
 * number and the success byte, closed by an XOR check byte. It shares cmd 0x0d with RequestBuy and
 * differs only in subCmd and in the fields after the session.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestCommitBuy extends BaseRequest{

	byte[] session;
	int order;
	byte success;
	
	public RequestCommitBuy( byte[] session, int order, byte success) {
		super();
		this.cmd = 0x0d;
		this.subCmd = 0x02;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
		this.order = order;
		this.success = success;
	}
	
	@Override
	public byte[] getBody() {
		
		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
		
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		
		// order is encoded before success. Each NumberZip return value moves dataLen to the next
		// free offset.
		dataLen += NumberZip.numberZip(data, dataLen, order);
		dataLen += NumberZip.numberZip(data, dataLen, success);
		
		verification(data, dataLen);
		dataLen++;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestCommitBuy [session="
				+ UtilHelper.byteToHexString(session) + ", order=" + order + ", success="
				+ success + "]";
	}
}
