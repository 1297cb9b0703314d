package com.pelneren.qkad.base.wrapper;

import com.pelneren.qkad.base.crypt.UtilsCrypt;

/**
 * Filters column values on their way into (in) and out of (out) a database: with encryption on,
 * strings are stored enciphered; ints are stored as they are.
 */
public class DBValueFilterEncryptWrapper {
	private final boolean mEncrypt;

	public DBValueFilterEncryptWrapper(boolean encrypt) {
		mEncrypt = encrypt;
	}

	public String inString(String value) {
		return mEncrypt && value != null ? UtilsCrypt.encryptStr(value) : value;
	}

	public String outString(String value) {
		return mEncrypt && value != null ? UtilsCrypt.decryptStr(value) : value;
	}

	public int inInt(int value) {
		return value;
	}

	public int outInt(int value) {
		return value;
	}
}
