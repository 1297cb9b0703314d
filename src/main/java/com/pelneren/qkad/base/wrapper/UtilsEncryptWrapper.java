package com.pelneren.qkad.base.wrapper;

import com.pelneren.qkad.base.crypt.UtilsCrypt;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers that decipher when encryption is on.
 */
public class UtilsEncryptWrapper {

	/**
	 * The whole stream as UTF-8 text, deciphered first when encrypt is set; null when it cannot be
	 * read.
	 */
	public static String decryptStreamToString(InputStream input, boolean encrypt) {
		if (input == null) {
			return null;
		}
		try {
			byte[] data = FileWrapper.readAll(input);
			if (encrypt) {
				data = UtilsCrypt.decryptByteArray(data);
				if (data == null) {
					return null;
				}
			}
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
