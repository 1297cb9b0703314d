package com.pelneren.qkad.base.crypt;

/**
 * The app's XXTEA cipher, in the native libraries "encode" and "encode2" (and "qkad" for the ad
 * module) that the app loads at start, built from src/main/c/xxtea.c. decrypt gives null for
 * data that was not enciphered under the libraries' key.
 */
public class XXTEANative {
	public static native byte[] encrypt(byte[] data);

	public static native byte[] decrypt(byte[] data);

	public static native String decrypt(String data);
}
