/*
 * Holds the app's storage folders and its startup configuration behind one lazily built instance.
 * Construction first resolves a root folder, under external app storage when it is mounted and
 * internal storage otherwise, and creates an apk subfolder inside it. It then reads third-party
 * app identifiers from string resources, and server hosts, ports, channel and an online flag from
 * the application's manifest meta-data, into one SystemConfig. Each config getter returns the
 * cached field, building the config first only when it was never created. getRootDir and getApkDir
 * resolve the folders again while the root is still null.
 */
package com.pelneren.xunwei.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;

import java.io.File;

public class ClientManager {
	/**
	 * Folder name appended to the storage directory to form rootDir.
	 */
	public static final String CLIENT_DIR = "xunwei";

	/**
	 * Subfolder name appended to rootDir to form apkDir.
	 */
	public static final String APK_DIR = "apk";

	private static final String TAG = ClientManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ClientManager instance;

	/**
	 * Stays null until resolved, and also when the platform returns no storage directory.
	 */
	String rootDir;
	String apkDir;

	Context mContext;
	
	public static ClientManager getInstance() {
		if (instance == null) {
			synchronized (ClientManager.class) {
				if (instance == null) {
					// Passes the application object, so the manager holds no shorter-lived
					// context.
					instance = new ClientManager(MyApplication.getInstance());
				}
			}
		}
		
		return instance;
	}

	private ClientManager(Context ctx) {
		mContext = ctx;
		resetRootDir();
		// Folders are resolved before config, but the config read does not depend on them.
		initSystemConfig();
	}

	/**
	 * Resolves both folders again, picking up a change in storage state since construction.
	 */
	public synchronized void init() {
		resetRootDir();
	}

	public String getRootDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return rootDir;
	}

	public void resetRootDir() {
		try {
			boolean hasSD = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (hasSD) {
				File f = mContext.getExternalFilesDir(null);
				// The conditional covers the whole concatenation, so a null directory leaves
				// rootDir null rather than a partial path; for example, a files directory /x/files
				// gives /x/files/xunwei.
				rootDir = f == null ? null : f.getAbsolutePath()
						+ "/" + CLIENT_DIR;
			} else {
				File f = mContext.getFilesDir();
				rootDir = f == null ? null : f.getAbsolutePath()
						+ "/" + CLIENT_DIR;
			}
			FileHelper.createFolder(rootDir);
			Logger.d(TAG, "resetRootDir", "root dir:{}", rootDir);

			// Built from rootDir, so /x/files/xunwei gives /x/files/xunwei/apk.
			apkDir = rootDir + "/" + APK_DIR;
			FileHelper.createFolder(apkDir);
			Logger.d(TAG, "resetRootDir", "apk dir:{}", apkDir);
		} catch (Exception e) {
			// Failures are only logged, and the fields keep whatever was set before the failing
			// step.
			Logger.e(TAG, "resetRootDir", e.toString());
		}
	}

	public String getApkDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return apkDir;
	}
	
	/*************
	 * Config
	 **************/
	SystemConfig systemConfig;

	/**
	 * Entries under the application's meta-data tag are loaded only when GET_META_DATA is
	 * requested, which is why that flag is passed.
	 */
	private void initSystemConfig() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			
			// If getApplicationInfo throws, this line is never reached and systemConfig is not
			// created.
			systemConfig = new SystemConfig();
			// qq
			systemConfig.qqAppId = mContext.getString(R.string.QQ_APP_ID);
			systemConfig.qqAppKey = mContext.getString(R.string.QQ_APP_KEY);
			
			// WeiXin
			systemConfig.wxAppId = mContext.getString(R.string.WEIXIN_APP_ID);
			systemConfig.wxAppSecret = mContext.getString(R.string.WEIXIN_APP_SECRET);
			
			// Sina
			systemConfig.sinaAppKey = mContext.getString(R.string.SINA_APP_KEY);
			
			// Xunwei Host
			systemConfig.xwHost = appInfo.metaData.getString(SystemConfig.KEY_XW_HOST);
			// Ports are read as integers and stored as text, so a missing key gives "80".
			systemConfig.xwHostPort = ""+appInfo.metaData.getInt(SystemConfig.KEY_XW_HOST_PORT, 80);
			systemConfig.xwUserHost = appInfo.metaData.getString(SystemConfig.KEY_XW_USER_HOST);
			systemConfig.xwUserHostPort = ""+appInfo.metaData.getInt(SystemConfig.KEY_XW_USER_HOST_PORT, 80);
			systemConfig.xwResHost = appInfo.metaData.getString(SystemConfig.KEY_XW_RES_HOST);
			
			// difi Host
			systemConfig.difiHost = appInfo.metaData.getString(SystemConfig.KEY_DIFI_HOST);
			systemConfig.difiResHost = appInfo.metaData.getString(SystemConfig.KEY_DIFI_RES_HOST);
			systemConfig.difiCdnResHost = appInfo.metaData.getString(SystemConfig.KEY_DIFI_CDN_RES_HOST);
			
			// xunwei channel id
			systemConfig.channel = appInfo.metaData.getString(SystemConfig.KEY_XW_CHANNEL);
			if (TextUtils.isEmpty(systemConfig.channel)) {
				// A numeric meta-data value is stored as an integer, and getString yields null for
				// it; the channel is therefore read again with getInt, and "-1" results when the
				// key is absent.
				systemConfig.channel = "" + appInfo.metaData.getInt(SystemConfig.KEY_XW_CHANNEL, -1);
			}
			
			// A missing key reads as false.
			systemConfig.isOnline = appInfo.metaData.getBoolean("online");
			
			Logger.v(TAG, "log_config", systemConfig.toString());
		} catch (Exception e) {
			// Filling stops at the failing step; fields already set remain and the exception is
			// only logged.
			Logger.e(TAG, "log_config", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The config getters share one pattern: read the cached field, or build the config first when
	 * it was never created.
	 */
	public String getQQAppId() {
		String qqAppId = "";
		if (systemConfig != null) {
			qqAppId = systemConfig.qqAppId;
		} else {
			initSystemConfig();
			qqAppId = systemConfig.qqAppId;
		}
		return qqAppId;
	}
	
	public String getQQAppKey() {
		String qqAppKey = "";
		if (systemConfig != null) {
			qqAppKey = systemConfig.qqAppKey;
		} else {
			initSystemConfig();
			qqAppKey = systemConfig.qqAppKey;
		}
		return qqAppKey;
	}
	
	public String getWXAppId() {
		String wxAppId = "";
		if (systemConfig != null) {
			wxAppId = systemConfig.wxAppId;
		} else {
			initSystemConfig();
			wxAppId = systemConfig.wxAppId;
		}
		return wxAppId;
	}
	
	public String getWXAppSecret() {
		String wxAppSecret = "";
		if (systemConfig != null) {
			wxAppSecret = systemConfig.wxAppSecret;
		} else {
			initSystemConfig();
			wxAppSecret = systemConfig.wxAppSecret;
		}
		return wxAppSecret;
	}
	
	public String getSinaAppKey() {
		String sinaAppKey = "";
		if (systemConfig != null) {
			sinaAppKey = systemConfig.sinaAppKey;
		} else {
			initSystemConfig();
			sinaAppKey = systemConfig.sinaAppKey;
		}
		return sinaAppKey;
	}
	
	/**
	 * Reads versionName through the application object; on any failure it falls back to an empty
	 * PackageInfo, whose versionName is null.
	 */
	public String getVersion() {
		PackageInfo info = null;
		
		try {
			Context context = MyApplication.getInstance();
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		
		if (info == null) {
			info = new PackageInfo();
		}
		
		return info.versionName;
	}
	
	public String getHost() {
		String xwHost = "";
		if (systemConfig != null) {
			xwHost = systemConfig.xwHost;
		} else {
			initSystemConfig();
			xwHost = systemConfig.xwHost;
		}
		return xwHost;
	}
	
	/**
	 * Returns the port as text, "80" when the meta-data key is absent.
	 */
	public String getXwHostPort() {
		String xwHostPort = "";
		if (systemConfig != null) {
			xwHostPort = systemConfig.xwHostPort;
		} else {
			initSystemConfig();
			xwHostPort = systemConfig.xwHostPort;
		}
		return xwHostPort;
	}
	
	public String getUserHost() {
		String xwUserHost = "";
		if (systemConfig != null) {
			xwUserHost = systemConfig.xwUserHost;
		} else {
			initSystemConfig();
			xwUserHost = systemConfig.xwUserHost;
		}
		return xwUserHost;
	}
	
	public String getUserHostPort() {
		String xwUserHostPort = "";
		if (systemConfig != null) {
			xwUserHostPort = systemConfig.xwUserHostPort;
		} else {
			initSystemConfig();
			xwUserHostPort = systemConfig.xwUserHostPort;
		}
		return xwUserHostPort;
	}
	
	public String getResHost() {
		String xwResHost = "";
		if (systemConfig != null) {
			xwResHost = systemConfig.xwResHost;
		} else {
			initSystemConfig();
			xwResHost = systemConfig.xwResHost;
		}
		return xwResHost;
	}
	
	public String getDifiHost() {
		String difiHost = "";
		if (systemConfig != null) {
			difiHost = systemConfig.difiHost;
		} else {
			initSystemConfig();
			difiHost = systemConfig.difiHost;
		}
		return difiHost;
	}
	
	public String getDifiResHost() {
		String difiResHost = "";
		if (systemConfig != null) {
			difiResHost = systemConfig.difiResHost;
		} else {
			initSystemConfig();
			difiResHost = systemConfig.difiResHost;
		}
		return difiResHost;
	}
	
	public String getDifiCdnResHost() {
		String difiCdnResHost = "";
		if (systemConfig != null) {
			difiCdnResHost = systemConfig.difiCdnResHost;
		} else {
			initSystemConfig();
			difiCdnResHost = systemConfig.difiCdnResHost;
		}
		return difiCdnResHost;
	}
	
	/**
	 * The stored Boolean comes from getBoolean, so an absent key unboxes here as false.
	 */
	public boolean isOnline() {
		boolean status = false;
		if (systemConfig != null) {
			status = systemConfig.isOnline;
		} else {
			initSystemConfig();
			status = systemConfig.isOnline;
		}
		return status;
	}
	
	/**
	 * Returns the string channel, or the integer channel as text when the string is empty, and
	 * "-1" when neither is present.
	 */
	public String getChannel() {
		String channel = "";
		if (systemConfig != null) {
			channel = systemConfig.channel;
		} else {
			initSystemConfig();
			channel = systemConfig.channel;
		}
		return channel;
	}
}
