/*
 * Builds the cmd 0x0d/0x01 purchase frame: a header, the length-prefixed 16-byte session, then the
 * type byte and the num count as NumberZip values. It ends with an XOR check byte over everything
 * before it.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestBuy extends BaseRequest{

	byte[] session;
	byte type;
	int num;
	
	public RequestBuy( byte[] session, byte type, int num) {
		super();
		this.cmd = 0x0d;
		this.subCmd = 0x01;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
		this.type = type;
		this.num = num;
	}
	
	@Override
	public byte[] getBody() {
		
		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
		
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		
		// type is written before num. Each call's return value advances dataLen past the bytes
		// just encoded.
		dataLen += NumberZip.numberZip(data, dataLen, type);
		dataLen += NumberZip.numberZip(data, dataLen, num);
		
		verification(data, dataLen);
		// The increment counts the check byte, so getLength covers the full frame.
		dataLen++;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestBuy [session=" + UtilHelper.byteToHexString(session)
				+ ", type=" + type + ", num=" + num + "]";
	}
}
