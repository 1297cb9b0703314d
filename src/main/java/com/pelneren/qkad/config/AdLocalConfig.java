/*
 * Constants for local key-value storage and runtime: the version string, the minimum ad display
 * time in milliseconds, preference keys for the web view and ad main id, a default device id and
 * start-state codes.
 */
package com.pelneren.qkad.config;

/**
 * @ClassName ADLocalConfig
 * @Description 本地SP存储配置
 */
public class AdLocalConfig {
	public static final String AD_VERSION = "1.1";
	public static final int AD_MIN_SHOW_TIME = 3000; // ms

	// 本地SP 变量
	public static final String DB_SERVER_NAME = "qkad_server"; // 服务端db文件名,防止客户端存储被覆盖
	public static final String KEY_START = "start_flag";
	public static final String KEY_WEBVIEW_URL = "webview_url";
	public static final String KEY_WEBVIEW_TITLE = "webview_title";
	public static final String KEY_WEBVIEW_AD_MAINID = "ad_mainid";
	public static final String DEVICEID_DEFAULT = "default_id";

	public static final String FILE_NAME_RUNTIME = "runTime";
	/**
	 * Start-state codes run from 1 to 4: init, default, network connected, network disconnected.
	 */
	public static final int START_INIT = 1;
	public static final int START_DEFAULT = 2;
	public static final int START_NET_CONNECTED = 3;
	public static final int START_NET_DISCONNECTED = 4;
}
