/*
 * Builds the 10/0 heartbeat frame: the length-prefixed session plus longitude and latitude as
 * fixed-point integers. Unlike most requests, the header values and the sequence are supplied in
 * getBody, not in the constructor.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestHeartbeat extends BaseRequest {
	byte[] session;
	float lng;
	float lat;

	public RequestHeartbeat( byte[] session,
			float lng, float lat) {
		super();
		this.session = session;
		this.lng = lng;
		this.lat = lat;
	}

	@Override
	public byte[] getBody() {
		// A non-zero dataLen means the frame was already built, so later calls return the same
		// bytes and sequence without re-encoding.
		if (dataLen != 0) {
			return data;
		}

		dataLen = ProtocolHead.createProtocolHead(10, 0,
				ProtocolSequence.getSequence(10, 0), data);
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(session, 0, data, dataLen, 16);
		dataLen += 16;
		// Scaling by 100000 keeps five decimal places: lng 116.39748 becomes about 11639748, with
		// the cast truncating toward zero.
		dataLen += NumberZip.numberZip(data, dataLen, (long)(lng*100000));
		dataLen += NumberZip.numberZip(data, dataLen, (long)(lat*100000));
		verification(data, dataLen);
		dataLen += 1;
		return data;
	}

	@Override
	public String toString() {
		return super.toString()+"RequestHeartbeat [session="
				+ UtilHelper.byteToHexString(session) + ", lng=" + lng + ", lat=" + lat + "]";
	}
	

}
