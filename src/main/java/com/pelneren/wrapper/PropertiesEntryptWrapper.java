package com.pelneren.wrapper;

import com.pelneren.qkad.base.crypt.PropFileCrypt;

/**
 * The old package's name for {@link PropFileCrypt}.
 */
public class PropertiesEntryptWrapper extends PropFileCrypt {

	public PropertiesEntryptWrapper(String fileName, boolean encrypt) {
		super(fileName, encrypt);
	}

	/** The value of key, or null when it is not set. */
	public String getProperty(String key) {
		return getProperty(key, null);
	}
}
