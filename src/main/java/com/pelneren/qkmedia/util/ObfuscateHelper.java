/*
 * encryptStr XORs the platform-default bytes of a string with the key's bytes, repeating the key
 * as needed, and Base64-encodes the result without line breaks. decryptStr Base64-decodes the text
 * and XORs it again with the same key.
 */
package com.pelneren.qkmedia.util;

import android.util.Base64;

import com.pelneren.base.trace.Logger;

import java.io.UnsupportedEncodingException;

public class ObfuscateHelper {
	
	/**
	 * 对字符串进行异或运算 
	 * @param str 原始字符串
	 * @param obStr 异或关键字
	 * @return 异或运算完毕的字符串
	 */
	private static String xorStr(String str, String obStr){
			
			byte[] strBytes =  str.getBytes();
			byte[] oSysStrBytes = obStr.getBytes();
			byte[] xorStrBytes;
			
			int n = 0;

			for(int i=0; i<strBytes.length ; i++){

				strBytes[i] ^= oSysStrBytes[n];

					// Wraps the key index so that a shorter key repeats; e.g. a 3-byte key XORs
					// text bytes 0, 1, 2, 3 with key bytes 0, 1, 2, 0.
					if(++n == oSysStrBytes.length){
						n = 0;
					};
			};

			xorStrBytes = strBytes;

			return  new String( xorStrBytes);
	}
	
	/**
	 * 将原始字符串异或运算后，再采用base64进行编码 
	 * @param orgStr 原始字符串
	 * @param obStr  异或关键字
	 * @return 处理完毕之后的字符串
	 */
	public static String encryptStr(String orgStr, String obStr){
		String encryptStr = null;
		try {
			encryptStr = Base64.encodeToString(xorStr(orgStr,obStr).getBytes("utf-8"),
					Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		
		return encryptStr;	
	}
	
	/**
	 * 将采用base64解码之后再异或运算 
	 * @param decryptStr 编码后的字符串
	 * @param obStr  异或关键字
	 * @return 处理完毕之后的字符串
	 */
	public static String decryptStr(String decryptStr, String obStr){
		String orgStr=null;
		try {
			 orgStr =  xorStr(new String(Base64.decode(decryptStr,Base64.NO_WRAP),"utf-8"),obStr);
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
	
		return orgStr;	
	}

	
}
