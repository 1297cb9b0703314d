package com.pelneren.qkad.base.crypt;

/**
 * Second decoding step of the log server's account strings, after {@link XXTEANative}. Its
 * decoder is not part of this source tree.
 */
public class XXTEA {
	public static String decrypt(String data) {
		throw new UnsupportedOperationException("XXTEA decoder is not part of this build");
	}
}
