/*
 * Decodes a reply holding one signal value, read with NumberZip.numberUnzip from the inherited
 * cursor dataLen when error is zero.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;

import com.pelneren.qkmedia.util.NumberZip;

public class ResponseNetSignal extends BaseResponse {
	public byte signal;
	public ResponseNetSignal(Parcel in) {
		super(in);
	}
	
	public ResponseNetSignal(byte[] response) {
		super(response);
	}
	@Override
	public void parseData() {
		if (error == 0) {
			long netSignalArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) netSignalArr[0];
			// The cast to byte keeps only the low eight bits; e.g. a decoded 300 becomes 44.
			signal = (byte) netSignalArr[1];
		}
	}
	@Override
	public String toString() {
		String result = super.toString();
		result+="ResponseNetSignal [signal=" + signal + "]";
		return result;
	}
}
