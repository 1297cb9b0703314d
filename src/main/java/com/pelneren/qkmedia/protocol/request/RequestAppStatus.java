/*
 * Builds the cmd 0x0b/0x04 frame: a header, the length-prefixed 16-byte session, then resVer and
 * page as NumberZip values, closed by an XOR check byte. Each getBody call rewrites the frame from
 * offset 0 with the sequence drawn in the constructor.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestAppStatus extends BaseRequest {

	byte[] session;
	private long resVer;
	private long page;
	
	public RequestAppStatus( byte[] session, long resVer, long page) {
		super();
		this.cmd = 0x0b;
		this.subCmd = 0x04;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
		this.resVer = resVer;
		this.page = page;
	}

	@Override
	public byte[] getBody() {
		// The literals repeat the constructor's cmd and subCmd, so the two must change together.
		dataLen = ProtocolHead.createProtocolHead((byte) 0x0b, (byte) 0x04, sequnce, data);

		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		
		// Each NumberZip call returns the number of bytes it wrote, which moves dataLen to the
		// next field's offset. resVer always precedes page.
		dataLen += NumberZip.numberZip(data, dataLen, resVer);
		dataLen += NumberZip.numberZip(data, dataLen, page);

		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestAppStatus [session="
				+ UtilHelper.byteToHexString(session) + ", resVer=" + resVer + ", page=" + page +"]";
	}
}
