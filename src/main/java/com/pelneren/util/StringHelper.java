/*
 * Offers static string utilities: number parsing that returns a caller default on any failure,
 * stream-to-string decoding, numeric comparison of version strings, MD5 hex digests, joining with
 * SPLIT, punctuation masking and byte-size formatting. compareVersion relies on compareString and
 * handle to compare dotted segments by value rather than by text, and no method keeps state.
 */
package com.pelneren.util;

import android.text.TextUtils;
import com.pelneren.util.SimpleStringSplitter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对字符串判断的方法
 * 
 *
 */
public class StringHelper {

	public static final char SPLIT=';';
	public static final char SECONDSPLIT=':';
	/**
	 * Any exception, including one from a null or non-numeric value, leaves defaultV in place:
	 * toInt("12a", 5) gives 5. The other parsers below follow the same rule.
	 */
	public static int toInt(String value,int defaultV){
		int vI=defaultV;
		try{
			 vI=Integer.valueOf(value);
		}catch(Exception e){}
		return vI;
	}
	public static double toDouble(String value,double defaultV){
		double vD=defaultV;
		try{
			vD=Double.valueOf(value);
		}catch(Exception e){}
		return vD;
	}
	public static float toFloat(String value,float defaultV){
		float vF=defaultV;
		try{
			vF=Float.valueOf(value);
		}catch(Exception e){}
		return vF;
	}
	public static long toLong(String value,long defaultV){
		long vL=defaultV;
		try{
			vL=Long.valueOf(value);
		}catch(Exception e){}
		return vL;
	}
	/**
	 * Reads the stream to its end in 512-byte chunks and decodes the bytes with the named charset.
	 * Returns null if reading or decoding fails, and the stream is left open for the caller to
	 * close.
	 */
	public static String toString(InputStream inputStream,String encode) {
		String result=null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			result = new String(outStream.toByteArray(), encode);
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Returns true only when version1 is strictly newer. Segments are compared in pairs, and a
	 * missing segment counts as "0". "1.10" against "1.9" gives true because "10" is longer than
	 * "9". "1.0" against "1" runs out equal and gives false. An empty version1 gives false, and a
	 * non-empty version1 against an empty version2 gives true.
	 */
	public static boolean compareVersion(String version1, String version2) {
		if (TextUtils.isEmpty(version1)) {
			return false;
		}
		if (TextUtils.isEmpty(version2)) {
			return true;
		}
		SimpleStringSplitter version1Splits = new SimpleStringSplitter(version1, '.');
		SimpleStringSplitter version2Splits = new SimpleStringSplitter(version2, '.');
		int compareResult = 0;
		while (true) {
			if (!version1Splits.hasNext() && !version2Splits.hasNext()) {
				return false;
			}
			String version1Str = version1Splits.hasNext() ? version1Splits.next()
					: "0";
			String version2Str = version2Splits.hasNext() ? version2Splits.next()
					: "0";
			compareResult = compareString(version1Str, version2Str);
			if (compareResult > 0) {
				return true;
			} else if (compareResult < 0) {
				return false;
			}
		}
	}
	/**
	 * After leading zeros are stripped, a longer digit string is the larger number. Equal lengths
	 * fall back to lexical order, which matches numeric order for digits: "010" becomes "10" and
	 * beats "9".
	 */
	private static int compareString(String str1, String str2) {
		String data1 = handle(str1);
		String data2 = handle(str2);
		if (data1.length() < data2.length()) {
			return -1;
		}
		if (data1.length() > data2.length()) {
			return 1;
		}
		return data1.compareTo(data2);
	}
	// Strips leading zeros, keeping at least the last character
	private static String handle(String str) {
		// For "007" the loop stops at index 2 and gives "7"; for "000" it reaches the last index
		// and gives "0".
		int start = -1;
		int end = str.length() - 1;
		while (start < end) {
			if (str.charAt(++start) != '0') {
				break;
			}
		}
		str = str.substring(start);
		return str;
	}
	/**
	 * Hashes only the low 8 bits of each char, so characters above 255 lose their high byte.
	 * Returns an empty string if MD5 is unavailable.
	 */
	public static String getMD5Key(String md5) 
	{
	 try 
	 { 
	  MessageDigest md = MessageDigest.getInstance("MD5"); 
	  char[] charArray = md5.toCharArray(); 
	  
	  byte[] byteArray = new byte[charArray.length]; 
	  
	  for (int i = 0; i < charArray.length; i++) 
	   byteArray[i] = (byte) charArray[i]; 
	  
	  byte[] md5Bytes = md.digest(byteArray); 
	  
	  StringBuffer hexValue = new StringBuffer(); 
	  
	  for (int i = 0; i < md5Bytes.length; i++)
	  { 
	   
	   int val = ((int) md5Bytes[i]) & 0xff;  
	   
	   if (val < 16) 
	   { 
	    hexValue.append("0"); 
	   } 
	   
	   hexValue.append(Integer.toHexString(val)); 
	  } 
	  return hexValue.toString(); 
	  
	 } 
	 catch (NoSuchAlgorithmException e) 
	 { 
	  e.printStackTrace(); 
	  return ""; 
	 }

	} 
	/**
	 * Unlike the String overload, a missing MD5 algorithm surfaces here as a RuntimeException.
	 */
	public static String getMD5Key(byte[] md5) {
		/*
		 * Obtain MD5 hash of a byte array
		 */
		byte[] byteData;
		try {
			MessageDigest md5Algo;
			md5Algo = MessageDigest.getInstance("MD5");
			md5Algo.reset();
			md5Algo.update(md5);
			byteData = md5Algo.digest();
			return toHexString(byteData,"");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}

	/**
	 * get the hex data of the input bytes.convert bytes to hex
	 * 
	 * @param b
	 * @param split
	 * @return
	 */
	private static String toHexString(byte[] b,String split) {
		StringBuilder builder = new StringBuilder();
		for (byte b1 : b) {
			// Like the String overload, bytes below 16 are zero-padded to two hex digits.
			if ((0xFF & b1) < 16) {
				builder.append('0');
			}
			builder.append(Integer.toHexString(0xFF & b1)).append(split);
		}
		return builder.toString();
	}
	/**
	 * 将数组转换为字符串，以；分隔
	 * @param array 数组
	 * @return String 字符串
	 */
	public static String arrayToString(String[] array){
		// Skips null or empty items and puts SPLIT after every kept item, so {"a", "", "b"} gives
		// "a;b;".
		StringBuilder stringBuilder=new StringBuilder();
		for (String item : array) {
			if (!TextUtils.isEmpty(item)) {
				stringBuilder.append(item).append(StringHelper.SPLIT);
			}
		}
		return stringBuilder.toString();
	}
	/**
	 * 判断是否为有效的 email（未实现，始终返回 false）
	 * @param email
	 * @return boolean
	 */
	public static boolean emailIsValid(String email){
			return false;
	}
	/**
	 * 将字符串中的标点替换为 *
	 * @param str
	 * @return String
	 */
	public static String getString(String str){
		// Each run of Unicode punctuation becomes one "*": "a,,b!" gives "a*b*".
		Pattern	pattern=Pattern.compile("\\pP+");
		Matcher  matcher = pattern.matcher(str);
		str=matcher.replaceAll("*");
		return str;
	}	
	
	
	/**
	 * 将字符串列表转换为字符串
	 * @param list
	 * @return String
	 */
	public static String listToString(List<String> list){
		StringBuilder stringBuilder=new StringBuilder();
		for (String item : list) {
			if (!TextUtils.isEmpty(item)) {
				stringBuilder.append(item).append(StringHelper.SPLIT);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * 计算Hashcode
	 * @param str
	 * @return String
	 */
	public static String toHashCode(String str){
		// Null or empty input gives "-1", which can also be the hash code of some non-empty
		// string.
		return TextUtils.isEmpty(str)?"-1":String.valueOf(str.hashCode());		
	}
	
	/**
	 * excise fit unit size
	 * 
	 * @param paramLong
	 * @return
	 */
	public static final String toUnitSize(long paramLong) {
		// Counts below 1024 are printed in bytes. From 1 MiB up (any bit above 19 set) the count
		// is divided twice and shown in M with up to two decimals; otherwise it is divided once
		// and shown in K. 1536 gives "1.5K", 3145728 gives "3M", and negative input gives null.
		if (paramLong < 0L) {
			return null;
		} else if (paramLong < 1024L) {
			return String.valueOf(paramLong) + "B";
		} else {
			DecimalFormat localDecimalFormat = new DecimalFormat("#.##");
			double d = (double) paramLong / 1024L;
			String str = "K";
			if (paramLong >> 20 != 0L) {
				d /= 1024L;
				str = "M";
			}
			return localDecimalFormat.format(d) + str;
		}
	}
}
