/*
 * Compares floats by formatting each to digit decimals; for example, 1.004 and 1.001 with digit 2
 * both give "1.00", so they count as equal.
 */
package com.pelneren.util;

public class MathHelper {
	public static boolean equalFloats(float a, float b, int digit) {
		StringBuilder format = new StringBuilder();
		format.append("%.").append(digit).append("f");
		String str1 = String.format(format.toString(), a);
		String str2 = String.format(format.toString(), b);
		return str1.equals(str2);
	}
}
