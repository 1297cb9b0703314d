/*
 * Builds the file paths where downloaded APKs are kept, under a root folder on external storage
 * when it is mounted and in the app's private files directory otherwise. The root is worked out
 * once and cached in a static field. A finished file ends in ".apk" and a file still downloading
 * adds ".temp", so name "x" gives ".../APK/x.apk.temp".
 */
package com.pelneren.qkad.download;

import android.content.Context;
import android.os.Environment;

public class DownloadHelper {

	// 根目录
	private static final String ROOT_DIR = "LingLi";

	// apk下载存放目录
	private static final String APK_DIR = "APK";

	// apk下载后保存的后缀
	private static final String APK_SUFFIX = ".apk";

	// apk下载中保存的后缀
	public static final String APK_TEMP = ".temp";

	/**
	 * Cached root. getRootDir overwrites it on every call, so calling getRootDir directly
	 * refreshes the cache.
	 */
	private static String mRootDir = null;

	public static String getApkDownloadDir(Context context) {
		if (mRootDir == null) {
			mRootDir = getRootDir(context);
		}
		return mRootDir + "/" + APK_DIR;
	}

	public static String buildApkFileName(Context context, String apkName) {
		return getApkDownloadDir(context) + "/" + apkName + APK_SUFFIX;
	}

	public static String buildApkTempFileName(Context context, String apkTempName) {
		return buildApkFileName(context, apkTempName) + APK_TEMP;
	}

	public static String getRootDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_DIR;
		} else {
			mRootDir = context.getFilesDir().getAbsolutePath() + "/" + ROOT_DIR;
		}
		return mRootDir;
	}
}
