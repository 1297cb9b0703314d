/*
 * A response whose parseData does nothing, so it adds no fields beyond what BaseResponse holds.
 */
package com.pelneren.qkmedia.protocol.response;

public class ResponseNetworkingTemp extends BaseResponse {

	public ResponseNetworkingTemp(byte[] data){
		super(data);
	}

	@Override
	public void parseData() {
		// 这里什么都不做
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + "ResponseNetworkingTemp []";
	}

}
