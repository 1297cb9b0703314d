package com.pelneren.encrypt;

/**
 * The app's XXTEA cipher, in the native libraries "encode" and "encode2" that the app loads at
 * start. The libraries are not part of this source tree, so a call without them throws
 * UnsatisfiedLinkError.
 */
public class XXTEANative {
	public static native byte[] encrypt(byte[] data);

	public static native byte[] decrypt(byte[] data);
}
