/*
 * Keeps two process-wide flags, manager initialised and database updating, in static fields that
 * are read and written through plain getters and setters.
 */
package com.pelneren.qkad.config;

public class StatusBoard {
	private static boolean isMgrInited = false;
	private static boolean isDBUpdating = false;

	public static boolean isDBUpdating() {
		return isDBUpdating;
	}

	public static boolean isInited() {
		return isMgrInited;
	}

	public static void setDBUpdating(boolean isDBUpdating) {
		StatusBoard.isDBUpdating = isDBUpdating;
	}

	public static void setInited(boolean isMgrInited) {
		StatusBoard.isMgrInited = isMgrInited;
	}
}
