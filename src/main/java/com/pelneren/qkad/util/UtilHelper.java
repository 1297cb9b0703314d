/*
 * Static helpers shared across the package: time constants and date formatting, stream reading,
 * install and package checks, IPv4 and size formatting, and a device serial taken from the Wi-Fi
 * MAC or a stored random value. The event bus, receiver, broadcast and install helpers ignore
 * their Context argument and use PlatformRunTime's instance. That runtime must therefore hold a
 * context and an event bus before these helpers are called.
 */
package com.pelneren.qkad.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.pelneren.qkad.runtime.PlatformRunTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UtilHelper {
	private UtilHelper() {
	}
	
	public static final int SECOND_MS = 1 * 1000;
	public static final int MINUTE_MS = 60 * SECOND_MS;
	public static final int HOUR_MS = 60 * MINUTE_MS;
	/**
	 * 86,400,000 ms, which still fits in an int.
	 */
	public static final int DAY_MS = 24 * HOUR_MS;

	/**
	 * An interrupt ends the sleep early and is only logged.
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Trace.printStackTrace(e);
		}
	}

	/**
	 * Reads in 4 KB chunks until end of stream and returns everything read; an empty stream gives
	 * an empty array. The stream is left open for the caller to close.
	 */
	public static byte[] readDataFromStream(InputStream fin) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] buf = new byte[4096];
		int readnum = -1;
		do {
			readnum = fin.read(buf, 0, buf.length);
			if (readnum == -1)
				break;

			bos.write(buf, 0, readnum);

		} while (true);

		return bos.toByteArray();
	}

	private static final String INSTALL_PREFIX = "package:";

	/**
	 * Removes every occurrence of the prefix: "package:a.b" becomes "a.b", and input without it
	 * comes back unchanged.
	 */
	public static String filterPrefixByInstallIntent(String input) {
		String output = input;

		if (input.contains(INSTALL_PREFIX)) {
			output = input.replace(INSTALL_PREFIX, "");
		}

		return output;
	}

	public static boolean isPkgInstalled(Context context, String pkg) {
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves installed false.
			context.getPackageManager().getPackageInfo(pkg, 0);

			installed = true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return installed;
	}

	public static void configEventBus(Context context, Object obj,
			Looper myLooper) {
		PlatformRunTime.getInstance().getEventBus().config(obj, myLooper);
	}

	public static String convertIPv4IntToStr(int ip) {

		String result = "";
		// Zero returns an empty string; an address whose last octet is 128 or more, making the
		// int negative, is still converted.
		if (ip != 0) {
			result = (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "."
					+ (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
		}

		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {

		// Second precision, unlike Trace's log timestamps, which include milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(Wrapper.currentTimeMillis());
		String strTime = format.format(date);

		return strTime;

	}

	public static String getMac(Context context) {
		String macAddress = null;
		String tempSerial = "";

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
		}

		// That fixed address is treated like a missing one; a readable address such as
		// aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
		if (!TextUtils.isEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
			macAddress = macAddress.replaceAll(":", "");

			tempSerial = macAddress.toUpperCase(); // 仅使用英文大写字母
		}

		if (TextUtils.isEmpty(tempSerial)) {
			// mac获取不到则生产一个随机mac序列号保存到phone_mac.xml文件中
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("phone_mac", Context.MODE_PRIVATE);

			tempSerial = sharedPreferences.getString("mac", null);

			if (tempSerial == null) {
				// Twelve fractional digits of a random number in [0,1): 0.123456789012 formats as
				// "0.123456789012", and dropping "0." leaves "123456789012".
				tempSerial = String.format("%.12f", Wrapper.random())
						.substring(2);

				// commit writes synchronously, so later calls return this same serial whenever no
				// MAC is readable.
				sharedPreferences.edit().putString("mac", tempSerial).commit();
			}

		}

		return tempSerial;
	}

	/**
	 * 返回SDCard路径
	 * 
	 * @return sdCard path if sdCard exists,otherwise return null
	 */
	public static String getSDCardPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist)
			return Environment.getExternalStorageDirectory().getPath();
		else
			return null;
	}

	public static void installApk(Context context, File file) {
		Context runTimeContext = PlatformRunTime.getInstance().getContext();

		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the installer activity start from the runtime context, which need not be
		// an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		runTimeContext.startActivity(intent);
	}

	/**
	 * Uses the same pattern and default time zone as timeStringToLong, so a round trip keeps whole
	 * seconds and drops milliseconds.
	 */
	public static String longToTimeStr(long mtime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date curDate = new Date(mtime);

		String str = formatter.format(curDate);
		return str;
	}

	public static void postToEventBus(Context context, Object event) {
		PlatformRunTime.getInstance().getEventBus().postDirect(event);

	}

	public static void registerEventBus(Context context, Object object) {
		PlatformRunTime.getInstance().getEventBus().register(object);
	}

	/**
	 * The receiver is registered on the runtime context, so it has to be removed through
	 * unregisterReceiverDirect, which uses the same context.
	 */
	public static void registerReceiverDirect(Context context,
			BroadcastReceiver receiver, IntentFilter filter) {
		Context runTimeContext = PlatformRunTime.getInstance().getContext();

		runTimeContext.registerReceiver(receiver, filter);
	}

	public static void sendBroadcastDirect(Context context, Intent intent) {

		Context runTimeContext = PlatformRunTime.getInstance().getContext();

		runTimeContext.sendBroadcast(intent);
	}

	/**
	 * Text that does not match the pattern throws ParseException to the caller.
	 */
	public static long timeStringToLong(String dateString) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = sdf.parse(dateString);

		return date.getTime();
	}
	
	/**
	 * 单位转换: b -> KB -> MB
	 * 
	 * @param _size size of bytes
	 * @return formatted size, or null if the size is negative
	 */
	public static final String toUnitSize(final long _size) {
		if (_size < 0)
			return null;

		if (_size < 1024) {
			return _size + "B";
		}

		// Keeps at most two decimals and drops trailing zeros.
		final DecimalFormat df = new DecimalFormat("#.##");

		double size = ((double) _size) / (1L << 10);
		String symbol = "K";
		// Sizes of 1 MB and up are shown in M, even past 1 GB: 1536 gives "1.5K", 3145728 gives
		// "3M", and 2^30 gives "1024M".
		if ((_size >> 20) != 0) {
			size = size / (1L << 10);
			symbol = "M";
		}

		return df.format(size) + symbol;
	}

	public static void unregisterEventBus(Context context, Object object) {
		PlatformRunTime.getInstance().getEventBus().unregister(object);
	}

	public static void unregisterReceiverDirect(Context context,
			BroadcastReceiver receiver) {
		Context runTimeContext = PlatformRunTime.getInstance().getContext();

		runTimeContext.unregisterReceiver(receiver);

	}
}
