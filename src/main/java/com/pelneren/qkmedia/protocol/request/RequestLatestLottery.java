/*
 * Builds the cmd 0x0c/0x01 query frame: a header, the length-prefixed 16-byte session, then
 * lotteryId, flag, num and page as four consecutive NumberZip values, and a trailing XOR byte. It
 * shares cmd 0x0c with the other lottery requests, which differ in subCmd and in their trailing
 * fields.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestLatestLottery extends BaseRequest {

	byte[] session;
	private long lotteryId;
	private long flag;
	private long num;
	private long page;

	public RequestLatestLottery(byte[] session, long lotteryId, long flag,
			long num, long page) {
		super();
		this.cmd = 0x0c;
		this.subCmd = 0x01;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
		this.lotteryId = lotteryId;
		this.flag = flag;
		this.num = num;
		this.page = page;
	}

	@Override
	public byte[] getBody() {
		// The literals duplicate the constructor's cmd and subCmd, so both must be kept in step.
		dataLen = ProtocolHead.createProtocolHead((byte) 0x0c, (byte) 0x01, sequnce,
				data);

		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;

		// The four values are written in a fixed order. Each NumberZip call returns its byte
		// count, which moves dataLen to the next field.
		dataLen += NumberZip.numberZip(data, dataLen, lotteryId);
		dataLen += NumberZip.numberZip(data, dataLen, flag);
		dataLen += NumberZip.numberZip(data, dataLen, num);
		dataLen += NumberZip.numberZip(data, dataLen, page);

		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		// This omits super.toString(), so the output shows neither the raw bytes nor the header
		// fields.
		return "RequestLatestLottery [session=" + UtilHelper.byteToHexString(session)
				+ ", lotteryId=" + lotteryId + ", flag=" + flag + ", num="
				+ num + ", page=" + page + "]";
	}

}
