/*
 * Settings for NetConnectTester: the tryer settings and the cache window, in milliseconds, that is
 * compared against elapsed clock time.
 */
package com.pelneren.qkad.base.net;

public class NetConnectTesterConfig {
	public NetConnectTryerConfig mTryerCfg = new NetConnectTryerConfig(); 
	public long mCacheValidTimes;
}
