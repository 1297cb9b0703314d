/*
 * Packs and unpacks byte payloads: gzip compression and decompression, encryption and decryption
 * handed to XXTEANative, and a one-element header array that carries a custom Content-Type. Every
 * method is static and keeps no state. Failures are caught and reported through a null or partial
 * result, not an exception.
 */
package com.pelneren.qkmedia.util;

import com.pelneren.base.trace.Logger;
import com.pelneren.encrypt.XXTEANative;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * 数据压缩解压缩和加密解密
 * 
 *
 */
public class DataZipAndEncode {
	final static String TAG = "DataZipAndEncode";

	/**
	 * gzip压缩
	 * 
	 * @param bytes
	 * @return
	 */
	public static byte[] gzipByteArray(byte[] bytes) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(bos);
			gzip.write(bytes);
			// Closing the gzip stream writes the gzip trailer into bos, so reading bos before this
			// would give an incomplete stream; after an IOException, whatever bytes reached bos
			// are still returned.
			gzip.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/**
	 * gzip解压缩
	 * 
	 * @param bytes
	 * @return
	 */
	public static byte[] unzipByteArray(byte[] bytes) {
		byte[] data = null;
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream bos = null;
		GZIPInputStream gzip = null;
		try {
			// A bad gzip header fails here, before bos is created, so the method returns null; a
			// failure later, while reading, returns the bytes decoded so far.
			gzip = new GZIPInputStream(in);
			bos = new ByteArrayOutputStream();
			int count;
			byte[] buf = new byte[1024];
			while ((count = gzip.read(buf)) > 0) {
				bos.write(buf, 0, count);
			}
			gzip.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bos != null)
			data = bos.toByteArray();
		return data;
	}


	/**
	 * 加密
	 * 
	 * @param byteArray
	 * @return
	 */
	public static byte[] encrypt(byte[] byteArray) {
		byte[] result = null;
		if (byteArray != null) {
			try {
				// Null input, or any exception from the native call, leaves result null.
				result = XXTEANative.encrypt(byteArray);
			} catch (Exception e) {
				Logger.logI(TAG, "", "encrypt encode fail");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param byteArray
	 * @return
	 */
	public static byte[] decode(byte[] byteArray) {
		byte[] result = null;
		if (byteArray != null) {
			try {
				result = XXTEANative.decrypt(byteArray);
			} catch (Exception e) {
				Logger.logI(TAG, "", "decode fail");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 取ZipEncode头
	 * 
	 * @return Header
	 */
	public static Header[] getZipEncodeHeader(){
		Header[] headers = new Header[1];
		headers[0] = new BasicHeader(HTTP.CONTENT_TYPE, "application/taoist.j.zx");
		return headers;
	}
	
}
