package com.pelneren.qkad.base.crypt;

import com.pelneren.qkad.base.io.PropFile;

/**
 * A {@link PropFile} whose string values are stored enciphered when encrypt is set.
 */
public class PropFileCrypt extends PropFile {
	private final boolean mEncrypt;

	public PropFileCrypt(String fileName, boolean encrypt) {
		super(fileName);
		mEncrypt = encrypt;
	}

	@Override
	public String getProperty(String key, String def) {
		String val = getPropertyInter(key);
		if (val == null) {
			return def;
		}
		return mEncrypt ? UtilsCrypt.decryptStr(val) : val;
	}

	@Override
	public void setProperty(String key, String val) {
		setPropertyInter(key, mEncrypt ? UtilsCrypt.encryptStr(val) : val);
	}
}
