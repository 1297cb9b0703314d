/*
 * Sets up process-wide state when the app starts and serves as the singleton that getInstans
 * returns. Either the framework calls onCreate or init wraps a host Application. onCreate turns
 * off log output and analytics debug mode, enables encryption and zipping in Settings, and sets
 * the JVM DNS cache lifetimes to zero.
 */
package com.pelneren.qkmedia;

import android.app.Application;

import com.pelneren.base.BaseApplication;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.system.Settings;
import com.pelneren.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.security.Security;

public class MyApplication extends BaseApplication
{

	public boolean m_bKeyRight = true;
	static MyApplication instans;
	static final String TAG = "MyApplication";
	public static MyApplication getInstans()
	{
		// Throws instead of returning null when neither onCreate nor init has run yet in this
		// process.
		if (instans == null)
		    throw new NullPointerException("MyApplication is null!");
		return instans;
	}

	/**
	 * Starts qkmedia inside another application (xunwei's): a MyApplication over app's context
	 * becomes the instance getInstans returns, and runs this onCreate's setup.
	 */
	public static void init(Application app) {
		instans = new MyApplication();
		instans.attachBaseContext(app);
		instans.onCreate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logI(TAG, "testtest", "onCreate->");
		// Set here as well as in init, so an instance created by the framework also becomes the
		// one getInstans returns.
		instans = this;
		MyLogger.isVisible = false;
		Logger.CFG_OUT = false;
		MobclickAgent.setDebugMode(BuildConfig.DEBUG);
		Settings.getInstans().setSencryptAndZip(true);
		
		//关闭dns缓存
		Security.setProperty("networkaddress.cache.ttl" ,"0");  
		// A negative TTL of 0 also stops caching of failed lookups, so a name that failed to
		// resolve once is looked up again on the next request.
		Security.setProperty("networkaddress.cache.negative.ttl" , "0");  
		
	}
}
