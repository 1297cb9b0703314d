/*
 * Builds a header-only request for cmd 1, subCmd 6. It has no session or payload, only the
 * ProtocolHead header followed by an XOR check byte written at the header's end.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;

public class RequestLine extends BaseRequest {


	public RequestLine() {
		super();
		this.cmd = 1;
		this.subCmd = 6;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);
	}
	
	@Override
	public byte[] getBody() {

		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
		
		verification(data, dataLen);
		
		return data;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	
}
