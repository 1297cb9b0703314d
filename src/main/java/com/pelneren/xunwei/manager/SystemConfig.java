/*
 * Plain value holder that ClientManager fills during its startup read, plus the meta-data key
 * names it looks up. All fields are public and mutable; hosts are kept as read, and ports are kept
 * as text.
 */
package com.pelneren.xunwei.manager;

public class SystemConfig {
	public static final String QQ_APP_ID = "QQ_APP_ID";
	public static final String QQ_APP_KEY = "QQ_APP_KEY";
	public static final String WX_APP_ID = "WX_APP_ID";
	public static final String WX_APP_SECRET = "WX_APP_SECRET";
	public static final String SINA_APP_KEY = "SINA_APP_KEY";
	
	public static final String KEY_XW_HOST = "XW_HOST";
	public static final String KEY_XW_HOST_PORT = "XW_HOST_PORT";
	public static final String KEY_XW_USER_HOST = "XW_USER_HOST";
	public static final String KEY_XW_USER_HOST_PORT = "XW_USER_HOST_PORT";
	public static final String KEY_XW_RES_HOST = "XW_RES_HOST";
	public static final String KEY_DIFI_HOST = "DIFI_HOST";
	public static final String KEY_DIFI_RES_HOST = "DIFI_RES_HOST";
	public static final String KEY_DIFI_CDN_RES_HOST = "DIFI_CDN_RES_HOST";
	
	/**
	 * The channel is looked up under this key name, read first as a string and then as an integer.
	 */
	public static final String KEY_XW_CHANNEL = "UMENG_CHANNEL";
	
	public String qqAppId;
	public String qqAppKey;
	public String wxAppId;
	public String wxAppSecret;
	public String sinaAppKey;
	
	public String xwHost;
	public String xwHostPort;
	public String xwUserHost;
	public String xwUserHostPort;
	public String xwResHost;
	public String difiHost;
	public String difiResHost;
	public String difiCdnResHost;
	
	public String channel;
	/**
	 * Boxed, but set from getBoolean, which gives false rather than null for a missing key.
	 */
	public Boolean isOnline;
}
