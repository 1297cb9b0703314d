/*
 * Resolves server hosts, the port and the Wi-Fi SSID from the app manifest's meta-data, falling
 * back to built-in defaults, and builds media, database and MAC lookup URLs from them. Each getter
 * checks its static cache first, then the meta-data, then the default, so the first value it
 * resolves is kept for the life of the process. getNetType classifies the active connection by
 * comparing the connected SSID with getSSID. FTP log settings come from the runtime data object,
 * which is fetched lazily. Every path reads the context from PlatformRunTime, so that context must
 * be set before any call.
 */
package com.pelneren.qkad.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelneren.qkad.data.NetType;
import com.pelneren.qkad.runtime.ADRunTimeData;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.Trace;

/**
 * @ClassName protalHelper
 * @Description 配置信息读取类
 */
public class ProtalHelper {
	private static final String MOD = "config";
	private static ADRunTimeData mRunData = null;
	private static final String TAG = "protalHelper";

	/**
	 * Used by autoAddHttpPrefix both as the prefix it checks for and as the prefix it adds.
	 */
	private static String HTTP_PREFIX = "http://";
	private static String QK_WIFI_DEFUALT = "ikuaike";

	// MANIFEST_META_DATA
	private static String DIFI_HOST_DEFAULT = "http://int.adhost.example";
	/**
	 * Used as the fallback by both the resource host getter and the CDN host getter.
	 */
	private static String DIFI_RES_HOST_DEFAULT = "http://cdn.adhost.example";
	private static String DIFI_PORT_DEFAULT = "3180";
	public static String LOG_HOST_DEFAULT = "ftp.adhost.example";
	public static String LOG_HOST_PORT_DEFAULT = "";

	// ftp-user name-pwd
	public static final String LOG_USER_DEFUALT = "pjmyYiz7Dg9FwJIwtfZ1+Q==";
	public static final String LOG_PASSWORD_DEFUALT = "YmjMRycSxt27+M6vJxLztUgAVJ9=";

	// cache
	private static String difiHost = null;
	private static String difiResHost = null;
	private static String difiResCdnHost = null;
	private static String ssid = null;
	private static String difiPort = null;
	/**
	 * Returned as-is by getLogFTPPath.
	 */
	private static final String FTP_SAVE_PATH = "/ostriches/ad";

	/**
	 * The object is fetched on the first call and reused after that, so later changes to
	 * PlatformRunTime's data object are not seen here.
	 */
	private static ADRunTimeData getRunData() {
		if (mRunData == null)
			mRunData = PlatformRunTime.getInstance().getRunTimeData();
		return mRunData;
	}

	/**
	 * Returns null when the bundle or key is missing or the lookup throws, and any failure is
	 * logged rather than propagated.
	 */
	private static String getMetaData(String key) {
		String metaData = null;
		Context context = PlatformRunTime.getInstance().getContext();
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != ai.metaData) {
				Object objectValue = ai.metaData.get(key);
				if (null != objectValue) {
					// Concatenating with "" turns non-string meta-data into text, e.g. an integer
					// 3180 becomes "3180".
					metaData = objectValue + "";
				}
			}
		} catch (Exception e) {
			Trace.printStackTrace(e);
		}
		return metaData;
	}

	/**
	 * 获取DIFI地址
	 * 
	 * @return
	 */
	public static String getDifiHostUrl() {
		String metaData = null;
		try {
			if (null != difiHost) { // cache
				return difiHost;
			}
			metaData = getMetaData("DIFI_HOST");
			if (null != metaData && metaData.length() > 0) {
				difiHost = autoAddHttpPrefix(metaData);
				return difiHost;
			}
			difiHost = DIFI_HOST_DEFAULT;
			return difiHost;
		} catch (Exception e) {
			// Any failure still yields the default, so callers always receive a non-null host.
			difiHost = DIFI_HOST_DEFAULT;
			return difiHost;
		}
	}

	/**
	 * 获取资源服务器的Host地址(外网/内网地址)
	 * 
	 * @return
	 */
	public static String getDifiResHostUrl() {
		String metaData = null;
		try {
			if (null != difiResHost) { // cache
				return difiResHost;
			}
			metaData = getMetaData("DIFI_RES_HOST");
			if (null != metaData && metaData.length() > 0) {
				difiResHost = autoAddHttpPrefix(metaData);
				return difiResHost;
			}
			difiResHost = DIFI_RES_HOST_DEFAULT;
			return difiResHost;
		} catch (Exception e) {
			difiResHost = DIFI_RES_HOST_DEFAULT;
			return difiResHost;
		}

	}

	/**
	 * 获取资源服务器的CDN Host地址
	 * 
	 * @return
	 */
	public static String getDifiResCdnHostUrl() {
		String metaData = null;
		try {
			if (null != difiResCdnHost) { // cache
				return difiResCdnHost;
			}
			metaData = getMetaData("DIFI_RES_CDN_HOST");
			if (null != metaData && metaData.length() > 0) {
				difiResCdnHost = autoAddHttpPrefix(metaData);
				return difiResCdnHost;
			}
			// Without DIFI_RES_CDN_HOST the CDN URL falls back to the same default as the resource
			// host.
			difiResCdnHost = DIFI_RES_HOST_DEFAULT;
			return difiResCdnHost;
		} catch (Exception e) {
			difiResCdnHost = DIFI_RES_HOST_DEFAULT;
			return difiResCdnHost;
		}

	}

	/**
	 * 获取SSID
	 * 
	 * @return
	 */
	public static String getSSID() {
		String metaData = null;
		try {
			if (null != ssid) { // cache
				return ssid;
			}
			metaData = getMetaData("SSID");
			if (null != metaData && metaData.length() > 0) {
				// The SSID is stored as given, with no prefix added.
				ssid = metaData;
				return ssid;
			}
			ssid = QK_WIFI_DEFUALT;
			return ssid;
		} catch (Exception e) {
			ssid = QK_WIFI_DEFUALT;
			return ssid;
		}

	}

	/**
	 * 获取服务器端口，比如：3180
	 * 
	 * @return
	 */
	public static String getDifiPort() {
		String metaData = null;
		try {
			if (null != difiPort) { // cache
				return difiPort;
			}
			metaData = getMetaData("DIFI_PORT");
			if (null != metaData && metaData.length() > 0) {
				// The port gets no scheme prefix; a numeric meta-data value arrives already
				// converted to text.
				difiPort = metaData;
				return difiPort;
			}
			difiPort = DIFI_PORT_DEFAULT;
			return difiPort;
		} catch (Exception e) {
			difiPort = DIFI_PORT_DEFAULT;
			return difiPort;
		}

	}

	/**
	 * Returns NULL with no active network and MOBILE for mobile links; every other network type
	 * goes through the Wi-Fi check.
	 */
	public static NetType getNetType() {
		Context context = PlatformRunTime.getInstance().getContext();
		ConnectivityManager connectivity;
		WifiManager wifiManager;
		connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			Trace.logV(MOD, TAG, "getNetType net not connnected...");
			return NetType.NULL;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return NetType.MOBILE;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Trace.logV(MOD, TAG, "getNetType kuaikeWifi:{},connnected Wifi:{}|",
				getSSID(), wifiInfo.getSSID());
		// The contains test also matches the quoted form Android reports for the SSID, and any
		// name that includes the configured one, such as ikuaike-5G.
		if (wifiInfo.getSSID().contains(getSSID())
				|| wifiInfo.getSSID().equals(getSSID())) {
			Trace.logV(MOD, TAG, "getNetType connected kuaike wifi...");
			return NetType.WIFI_QK;
		}
		Trace.logV(MOD, TAG, "getNetType connected other wifi...");
		return NetType.WIFI_OTHRE;
	}

	/**
	 * 替换广告URL MEDIA部分
	 * 
	 * @param originUrl
	 * @return
	 */
	public static String fillADDataUrl(String originUrl) {
		String fileName = originUrl;
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}

		String resultUrl = getQKHostUrl(true) + "/" + fileName;
		Trace.logV(MOD, TAG, "fillADDataUrl :{}", resultUrl);
		return resultUrl;
	}

	// 自动填充http://
	private static String autoAddHttpPrefix(String originHost) {
		if (!originHost.startsWith(HTTP_PREFIX) && !originHost.startsWith("https://")) {
			return HTTP_PREFIX + originHost;
		}

		return originHost;
	}

	public static String getDBUrl() {
		String resultUrl = getQKHostUrl() + "/" + "ads/v1.su2db";
		Trace.logV(MOD, TAG, "getDBUrl :{}", resultUrl);
		return resultUrl;
	}

	public static String getLogFTPPath() {
		return FTP_SAVE_PATH;
	}

	public static String getLogFTPUserName() {
		// The FTP user, password, port and host are read from the runtime data fields on each
		// call, not from the constants above.
		return getRunData().LOG_USER.get();
	}

	public static String getLogFTPUserPwd() {
		return getRunData().LOG_PASSWORD.get();
	}

	public static String getLogServerPort() {
		return getRunData().LOG_PORT.get();
	}

	public static String getLogServerUrl() {
		return getRunData().LOG_HOST.get();
	}

	private static String getQKHostUrl() {
		return getQKHostUrl(false);
	}

	/**
	 * Both branches append /qkmedia; isCdn only chooses which resolved host is used as the base.
	 */
	private static String getQKHostUrl(boolean isCdn) {
		// 结果未使用，仅记录当前网络状态日志
		getNetType();
		String resultUrl = "";

		if (isCdn) {
			resultUrl = getDifiResCdnHostUrl() + "/qkmedia";
		} else {
			resultUrl = getDifiResHostUrl() + "/qkmedia";
		}

		return resultUrl;
	}

	public static String getWIFIMACUrl() {
		String resultUrl = getDifiResHostUrl() + "/portal/getRes.php?action=mac";

		Trace.logV(MOD, TAG, "getWIFIMACUrl :{}", resultUrl);
		return resultUrl;
	}
}
