package com.pelneren.base.utils;

/**
 * Base64 without line breaks, as an HTTP Basic authorization header needs.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
