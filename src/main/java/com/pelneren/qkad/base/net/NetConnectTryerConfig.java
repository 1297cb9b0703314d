/*
 * Fields NetConnectTryer reads to build its test URL and retry count; null descriptor fields are
 * sent as empty values.
 */
package com.pelneren.qkad.base.net;

public class NetConnectTryerConfig {
	public static final int TRY_MAX_NUM = 3;
	public String mUrl = null;
	public String mChannelID = null;
	public String mImsi = null;
	public String mImei = null;
	public String mAppPkgName = null;
	/**
	 * Defaults to 3 attempts, the same as TRY_MAX_NUM.
	 */
	public int mTryMaxNum = 3;
}
