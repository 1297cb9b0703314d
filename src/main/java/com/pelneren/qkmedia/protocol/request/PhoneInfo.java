/*
 * Collects device identifiers from the application context into one object that login requests
 * serialize: an OS tag, the model, IMEI, IMSI and a MAC-derived id. Each static getter queries a
 * system service and substitutes a fixed or stored value when the platform returns nothing.
 */
package com.pelneren.qkmedia.protocol.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelneren.qkmedia.MyApplication;

public class PhoneInfo {

	public String os;
	public String modle;
	public String imei;
	public String imsi;
	public String mac;
	
	/**
	 * Private, so instances come only from build, which fills every field.
	 */
	private PhoneInfo() {
		super();
	}
	
	/**
	 * Each call repeats all the service lookups, since nothing here is cached except the MAC
	 * substitute.
	 */
	public static PhoneInfo build(){
		PhoneInfo ins = new PhoneInfo();
		ins.os = "android";
		ins.imei = getIMEI(MyApplication.getInstans());
		ins.modle = Build.MODEL;
		ins.imsi = getIMSI(MyApplication.getInstans(), false);
		ins.mac = getMac(MyApplication.getInstans());
		return ins;
	}
	
	/** 获取设备IMEI  */
	public static String getIMEI(Context ctx)
	{
		String imei = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// A null or empty device id is replaced by a fixed fifteen-character placeholder, so
		// callers can take its length without a null check.
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}
		
		return imei;
	}

	/** 获取设备IMSI  */
	public static String getIMSI(Context ctx,boolean isCard)
	{
		String imsiOfCard = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		if (TextUtils.isEmpty(imsiOfCard)) {
			imsiOfCard = "000000000000000";
		}
		
		return imsiOfCard;
	}
	
	/**
	 * Returns the Wi-Fi MAC with the colons removed and upper-cased, so ab:cd:ef:01:23:45 becomes
	 * ABCDEF012345. If no usable address is available, it returns a value stored in preferences.
	 */
	public static String getMac(Context ctx){
		WifiManager wm = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);  
		WifiInfo wi = wm.getConnectionInfo();
		String mac = null;
		if (wi!=null) {
			mac = wi.getMacAddress();
		}
		// The fixed value 02:00:00:00:00:00 is handled the same as a missing address.
		if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
			mac = mac.replaceAll(":", "").toUpperCase();
		}else {
			mac = "";
		}
		if (TextUtils.isEmpty(mac)) {
			// The substitute is kept in the phone_mac preferences, so later calls return the same
			// id.
			SharedPreferences share = ctx.getSharedPreferences("phone_mac", ctx.MODE_PRIVATE);

			mac = share.getString("mac", null);
			if(mac == null){
				// no MAC available: persist a random 12-digit substitute
				mac = String.format("%.12f", Double.valueOf(Math.random())).substring(2);
				share.edit().putString("mac", mac).commit();
			}
		}
		return mac;
	}

	@Override
	public String toString() {
		return "PhoneInfo [os=" + os + ", modle=" + modle + ", imei=" + imei
				+ ", imsi=" + imsi + ", mac=" + mac + "]";
	}
	
}
