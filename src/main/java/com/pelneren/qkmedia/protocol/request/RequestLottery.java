/*
 * Builds the cmd 0x0c/0x02 frame for one lottery: a header, the length-prefixed 16-byte session,
 * then lotteryId and flag as NumberZip values, then an XOR byte over all earlier bytes.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestLottery extends BaseRequest {

	byte[] session;
	private long lotteryId;
	private long flag;

	public RequestLottery(byte[] session, long lotteryId, long flag) {
		super();
		this.cmd = 0x0c;
		this.subCmd = 0x02;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);
		this.session = session;
		this.lotteryId = lotteryId;
		this.flag = flag;
	}

	@Override
	public byte[] getBody() {
		// The header literals repeat the constructor's cmd and subCmd, so change both together.
		dataLen = ProtocolHead.createProtocolHead((byte) 0x0c, (byte) 0x02,
				sequnce, data);
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		// Each NumberZip call returns the bytes it wrote, so dataLen points at the next free
		// offset. lotteryId precedes flag.
		dataLen += NumberZip.numberZip(data, dataLen, lotteryId);
		dataLen += NumberZip.numberZip(data, dataLen, flag);
		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestLottery [session=" + UtilHelper.byteToHexString(session)
				+ ", lotteryId=" + lotteryId + ", flag=" + flag + "]";
	}

}
