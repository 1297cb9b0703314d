/*
 * Builds the cmd 0x0c/0x03 history query: a header, the length-prefixed 16-byte session, then
 * lotteryId, page and mask as NumberZip values, and a trailing XOR byte. The sequence is drawn
 * once in the constructor, so every getBody call re-encodes the frame with that same sequence
 * number.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestLotteryHistory extends BaseRequest{

	byte[] session;
	private long lotteryId;
	private long page;
	private long mask;
	
	public RequestLotteryHistory(byte[] session, long lotteryId, long page,
			long mask) {
		super();
		this.cmd = 0x0c;
		this.subCmd = 0x03;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);;
		this.session = session;
		this.lotteryId = lotteryId;
		this.page = page;
		this.mask = mask;
	}
	@Override
	public byte[] getBody() {
		dataLen = ProtocolHead.createProtocolHead((byte) 0x0c, (byte) 0x03, sequnce, data);
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		// The fields follow the session in the order lotteryId, page, mask. Reordering them
		// changes which value sits at each position in the frame.
		dataLen += NumberZip.numberZip(data, dataLen, lotteryId);
		dataLen += NumberZip.numberZip(data, dataLen, page);
		dataLen += NumberZip.numberZip(data, dataLen, mask);
		verification(data, dataLen);
		// Adding one counts the check byte, so getLength spans the whole frame.
		dataLen += 1;
		return data;
	}
	
	@Override
	public String toString() {
		return super.toString()+"RequestLotteryHistory [session=" + UtilHelper.byteToHexString(session) + ", lotteryId="
				+ lotteryId + ", page=" + page + ", mask=" + mask + "]";
	}
}
