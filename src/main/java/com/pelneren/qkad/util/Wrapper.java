/*
 * Passes through to System.currentTimeMillis, Math.random and SystemClock.uptimeMillis; Trace and
 * UtilHelper read time and random values here.
 */
package com.pelneren.qkad.util;

import android.os.SystemClock;

public class Wrapper {
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static double random() {
		return Math.random();
	}

	public static long uptimeMillis() {
		return SystemClock.uptimeMillis();
	}
}
