package com.pelneren.util;

import android.util.Log;

import com.pelneren.qkad.base.util.FormatHelper;

/**
 * android.util.Log, written only while isVisible is set.
 */
public class MyLogger {
	public static boolean isVisible = true;

	public static void logD(String tag, String msg) {
		if (isVisible) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logI(String tag, String msg) {
		if (isVisible) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void logE(String tag, String msg) {
		if (isVisible) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void logV(String tag, String msg) {
		if (isVisible) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	/** A time in milliseconds as a date. */
	public static String convertTimeMillis(long timeMs) {
		return FormatHelper.msToDateStr(timeMs);
	}

	/** A duration in milliseconds as hours, minutes and seconds. */
	public static String formatLongToTimeStr(long durationMs) {
		return FormatHelper.msToStr(durationMs);
	}
}
