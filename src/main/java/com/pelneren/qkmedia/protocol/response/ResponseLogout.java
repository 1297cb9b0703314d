/*
 * Wraps a logout reply with no payload; parseData reads nothing, so only the state kept by
 * BaseResponse is present.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;

public class ResponseLogout extends BaseResponse{

	public ResponseLogout(byte[] response) {
		super(response);
	}
	
	public ResponseLogout(Parcel in) {
		super(in);
	}
	
	@Override
	public void parseData() {
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "ResponseLogout []";
		return result;
	}

}
