/*
 * Compresses and decompresses whole byte arrays with GZIP in memory. Both methods return null for
 * null input or on an IOException, so callers test for null instead of catching an exception.
 */
package com.pelneren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {
	public static byte[] gzipByteArray(byte[] buffer) {
		byte[] result = null;
		if (buffer != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				GZIPOutputStream gzipOut = new GZIPOutputStream(out);
				gzipOut.write(buffer);
				// Closing the gzip stream writes its trailer, which must happen before
				// toByteArray.
				gzipOut.close();
				out.close();
			} catch (IOException e) {
				return result;
			}
			result = out.toByteArray();
		}
		return result;
	}

	public static byte[] unzipByteArray(byte[] buffer) {
		byte[] result = null;
		if (buffer != null) {
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			try {
				GZIPInputStream gzipIn = new GZIPInputStream(in);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] input = new byte[1024];
				int len;
				// Reads 1024-byte chunks until read returns -1 at the end of the stream.
				while ((len = gzipIn.read(input)) > 0) {
					out.write(input, 0, len);
				}
				gzipIn.close();
				out.close();
				result = out.toByteArray();
			} catch (IOException e) {
				return result;
			}
		}

		return result;
	}
}
