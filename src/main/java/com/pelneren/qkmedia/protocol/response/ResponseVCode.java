/*
 * Response type whose body carries no fields; parseData decodes nothing.
 */
package com.pelneren.qkmedia.protocol.response;

public class ResponseVCode extends BaseResponse {

	public ResponseVCode(byte[] data) {
		super(data);
	}

	
	@Override
	public void parseData() {

	}

	@Override
	public String toString() {
		return super.toString() + "ResponseVCode [" + "]";
	}
}
