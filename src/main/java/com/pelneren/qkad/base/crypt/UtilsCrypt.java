package com.pelneren.qkad.base.crypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encryption of stored and sent data, through the native {@link XXTEANative} cipher. Strings are
 * enciphered as UTF-8 and carried as Base64 text; text that does not decipher reads as null.
 */
public class UtilsCrypt {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] encryptByteArray(byte[] data) {
		return XXTEANative.encrypt(data);
	}

	public static byte[] decryptByteArray(byte[] data) {
		return XXTEANative.decrypt(data);
	}

	public static String encryptStr(String str) {
		return Base64.encodeToString(encryptByteArray(str.getBytes(UTF8)), Base64.NO_WRAP);
	}

	public static String decryptStr(String str) {
		byte[] data = decryptByteArray(Base64.decode(str, Base64.NO_WRAP));
		return data == null ? null : new String(data, UTF8);
	}
}
