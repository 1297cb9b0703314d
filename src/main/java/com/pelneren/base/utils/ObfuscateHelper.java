/*
 * Reversibly scrambles strings by XORing their bytes with a repeating key and then Base64-encoding
 * without line breaks. decryptStr undoes encryptStr when given the same key. Both return null if
 * UTF-8 encoding throws.
 */
package com.pelneren.base.utils;

import android.util.Base64;

import com.pelneren.base.trace.Logger;

import java.io.UnsupportedEncodingException;

public class ObfuscateHelper {

	private static String xorStr(String str, String pwd) {
		byte[] myByte = str.getBytes();
		byte[] PWD = pwd.getBytes();
		// j wraps to 0 at the key length, so the key repeats: a 5-byte input with a 2-byte key
		// uses key bytes 0,1,0,1,0. A non-empty str needs a non-empty key, or PWD[0] is out of
		// range.
		for (int i = 0, j = 0; i < myByte.length; i++, j++) {
			j = (j == PWD.length ? 0 : j);
			myByte[i] = (byte) (myByte[i] ^ PWD[j]);
		}
		return new String(myByte);
	}

	public static String encryptStr(String str, String pwd) {
		String enstr = null;
		String xorstr = xorStr(str, pwd);
		try {
			enstr = Base64.encodeToString(xorstr.getBytes("utf-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		return enstr;
	}

	public static String decryptStr(String str, String pwd) {
		String destr = null;
		try {
			byte[] result = Base64.decode(str, Base64.NO_WRAP);
			str = new String(result, "utf-8");
			destr = xorStr(str, pwd);
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		return destr;
	}
}
