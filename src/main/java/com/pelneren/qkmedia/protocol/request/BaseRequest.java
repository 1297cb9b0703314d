/*
 * Base for binary protocol requests: each subclass writes one frame into the shared 512-byte data
 * buffer in getBody and keeps the number of bytes written in dataLen, which getLength and toString
 * read.
 */
package com.pelneren.qkmedia.protocol.request;

public abstract class BaseRequest {

	final String TAG = BaseRequest.class.getSimpleName();
	int cmd;
	int subCmd;
	byte sequnce;
	int dataLen;
	byte[] data = new byte[512];

	public abstract byte[] getBody();

	/**
	 * Computes the XOR of bytes 0 to offset-1 and stores it at data[offset]. Callers pass dataLen,
	 * then add one so the check byte is counted.
	 */
	void verification(byte[] data, int offset) {
		byte sum = 0;
		for (int i = 0; i < offset; i++)
			sum = (byte) (sum ^ data[i]);
		data[offset] = sum;
	}

	public int getLength() {
		return dataLen;
	}

	@Override
	public String toString() {
		String temp = "";
		for (int i = 0; i < dataLen; i++) {
			temp += String
					.format("%02x ", Byte.valueOf(data[i]));
		}
		return "binary:" + temp + "BaseRequest [cmd=" + cmd + ", subCmd="
				+ subCmd + ", sequnce=" + sequnce + ", dataLen=" + dataLen
				+ "]";
	}

}
