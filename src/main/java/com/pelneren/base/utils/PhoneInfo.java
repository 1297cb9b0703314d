/*
 * Collects device identifiers into a value object. build fills in an OS tag, the model, the IMEI,
 * the IMSI and the Wi-Fi MAC from system services. The telephony getters return a fixed string of
 * zeros when the service gives nothing. getMac falls back to a random serial stored in
 * preferences, so it stays the same across calls.
 */
package com.pelneren.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneInfo {

	public String os; // 操作系统
	public String modle;
	public String imei;
	public String imsi;

	public String mac;// WLAN MAC

	@Override
	public String toString() {
		return "PhoneInfo [os=" + os + ", modle=" + modle + ", imei=" + imei + ", imsi=" + imsi
				+ ", mac=" + mac + "]";
	}

	/**
	 * Instances come only from build.
	 */
	private PhoneInfo() {
	}

	public static PhoneInfo build(Context context) {
		PhoneInfo phoneInfo = new PhoneInfo();
		phoneInfo.os = "android";
		phoneInfo.imei = getIMEI(context);
		phoneInfo.modle = Build.MODEL;
		phoneInfo.imsi = getIMSI(context, false);
		phoneInfo.mac = getMac(context);
		return phoneInfo;
	}

	public static String getIMSI(Context context, boolean isEncrypt) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mIMSI = tm.getSubscriberId();
		if (TextUtils.isEmpty(mIMSI)) {
			mIMSI = "000000000000000";
		}
		return mIMSI;
	}

	public static String getIMEI(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}
		return imei;
	}

	public static String getMac(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String mac = "";
		if (info != null) {
			mac = info.getMacAddress();
		}
		// A colon-separated address becomes its 12 hex digits in upper case. The placeholder value
		// 02:00:00:00:00:00 is treated like no address.
		if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
			mac = mac.replaceAll(":", "").toUpperCase();
		} else {
			mac = "";
		}

		if (TextUtils.isEmpty(mac)) {
			SharedPreferences spf = context.getSharedPreferences("phone_mac",
					Context.MODE_PRIVATE);
			String serial = spf.getString("mac", null);
			if (serial == null) {
				// "%.12f" of a value in [0,1) gives "0." and 12 digits, and substring(2) keeps
				// those digits: 0.123456789012 becomes "123456789012". commit writes it
				// synchronously, so the next call reads it back.
				serial = String.format("%.12f", Math.random()).substring(2);
				spf.edit().putString("mac", serial).commit();
			}
			mac = serial;
		}
		return mac;
	}

}
