package com.pelneren.qkad.data;

/**
* @ClassName NetType
* @Description 网络类型
*/
public enum NetType {
	MOBILE,//2G 3G 4G
	/**
	 * The SSID to match comes from the SSID meta-data entry or from the built-in default.
	 */
	WIFI_QK,//指定SSID的wifi
	WIFI_OTHRE,//其他wifi
	NULL;//无网络
}
