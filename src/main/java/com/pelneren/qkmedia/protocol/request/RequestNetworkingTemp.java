/*
 * Builds a body with cmd 7 and subCmd 6 that holds only the protocol header, written once into the
 * shared data buffer.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;

public class RequestNetworkingTemp extends BaseRequest {

	public RequestNetworkingTemp() {
		this.cmd = 7;
		this.subCmd = 6;
		this.sequnce = ProtocolSequence.getSequence(cmd, subCmd);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelneren.qkmedia.protocol.request.BaseRequest#getBody()
	 */
	@Override
	public byte[] getBody() {
		// A non-zero dataLen means the body was already built, so the same buffer is returned
		// again.
		if (dataLen != 0) {
			return data;
		}

		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);

		verification(data, dataLen);
		// The count grows by one past the header length that createProtocolHead returned.
		dataLen++;
		return data;
	}

}
