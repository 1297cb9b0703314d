package com.pelneren.qkad.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Readable forms of times and durations for the logs.
 */
public class FormatHelper {

	/** A time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
	public static String msToDateStr(long timeMs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
	}

	/** A duration in milliseconds as "H:mm:ss.SSS", e.g. 3723004 gives "1:02:03.004". */
	public static String msToStr(long durationMs) {
		String sign = durationMs < 0 ? "-" : "";
		long ms = Math.abs(durationMs);
		return String.format(Locale.US, "%s%d:%02d:%02d.%03d", sign, ms / 3600000, ms / 60000 % 60,
				ms / 1000 % 60, ms % 1000);
	}
}
