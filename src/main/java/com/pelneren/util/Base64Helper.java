/*
 * Rewrites Base64 text: '+' becomes '*', '/' becomes '-', and '=' padding is removed.
 */
package com.pelneren.util;

public class Base64Helper {
	public static String encodeURLSafe(String origin) {
		String tmp = origin.replace('+', '*');
		tmp = tmp.replace('/', '-');
		tmp = tmp.replace("=", "");
		return tmp;
	}
}
