/*
 * Keeps one process-wide object, built on the application context, that tells the client where to
 * store files and how it was configured. The constructor builds a folder tree with apk, icon,
 * image, audio and video folders under a Difi root, then reads the app's manifest meta-data into a
 * nested config holder. The folder getters rebuild the tree whenever rootDir is null, and the
 * config getters re-read the meta-data whenever the holder is null. It also holds an entry
 * activity and a mode value set by callers, and answers free-space and foreground checks.
 */
package com.pelneren.qkmedia.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.App;
import com.pelneren.util.MyLogger;

import java.io.File;
import java.util.List;
import java.util.Observable;

public class ClientManager extends Observable {
	private static String TAG = "ClientManager";
	public static final String CLIENT_DIR = "Difi";
	public static final int CLIENT_LOCATION_FINISH = 303;
	public static final int CLIENT_LOCATION_FAIL = 304;

	public static final String AUDIO_DIR = "audio";
	public static final String VIDEO_DIR = "video";
	public static final String IMAGE_DIR = "image";
	public static final String ICON_DIR = "icon";
	public static final String APK_DIR = "apk";
	private static ClientManager instance;

	/**
	 * Intended values for mode; setMode stores whatever int it is given without checking it
	 * against these.
	 */
	public static final int MODE_BACK = 0;
	public static final int MODE_FORE = 1;
	public static final int MODE_MAX = 2;
	public static final int MODE_EXIT = -1;
	/**
	 * Cached channel number, where 0 means "not read yet", so a channel that really is 0 is looked
	 * up again on every call.
	 */
	int chanelNum = 0;

	Context mContext;
	/**
	 * Null means the folder layout has not been built; every folder getter uses this field as the
	 * trigger to rebuild.
	 */
	String rootDir;
	String audioDir;
	String imageDir;
	String videoDir;
	String iconDir;
	String apkDir;

	Activity mEntryActivity = null;

	int mode;

	boolean isInit = false;

	DifiSystemConfig mDifiSystemConfig;

	/**
	 * If getApplicationInfo throws, mDifiSystemConfig keeps its previous value, which is null on
	 * first use. If a later read throws, for example when the meta-data bundle is null, the new
	 * holder stays assigned with only the fields read before the failure.
	 */
	private void initDifiSystemConfig() {
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			mDifiSystemConfig = new DifiSystemConfig();
			mDifiSystemConfig.difiHost = info.metaData
					.getString(DifiSystemConfig.DIFI_HOST);
			mDifiSystemConfig.difiResHost = info.metaData
					.getString(DifiSystemConfig.DIFI_RES_HOST);
			mDifiSystemConfig.difiResCDNHost = info.metaData
					.getString(DifiSystemConfig.DIFI_RES_CDN_HOST);
			mDifiSystemConfig.difiPortalUrl = info.metaData
					.getString(DifiSystemConfig.DIFI_PORTAL_URL);

			mDifiSystemConfig.ssid = info.metaData
					.getString(DifiSystemConfig.SSID);

			mDifiSystemConfig.weixinShareId = info.metaData
					.getString(DifiSystemConfig.WEIXIN_SHARE_ID);
			// Bundle.getBoolean returns false for a missing key, so the explicit false default on
			// the next read behaves the same.
			mDifiSystemConfig.isAnyNetVideo = info.metaData
			.getBoolean(DifiSystemConfig.ANY_NET_WATCH_VIDEO);
			mDifiSystemConfig.isAutoAppSwitchOpen = info.metaData
					.getBoolean(DifiSystemConfig.AUTO_APP_SWITCH,false);
			mDifiSystemConfig.isTestUrl = info.metaData.getBoolean(DifiSystemConfig.IS_TEST_URL);
			
			if (mDifiSystemConfig.difiHost != null
					&& mDifiSystemConfig.difiHost.startsWith("http://"))
				mDifiSystemConfig.difiHost = mDifiSystemConfig.difiHost
						.substring("http://".length());
			if (mDifiSystemConfig.difiResHost != null
					&& mDifiSystemConfig.difiResHost.startsWith("http://"))
				mDifiSystemConfig.difiResHost = mDifiSystemConfig.difiResHost
						.substring("http://".length());
			if (mDifiSystemConfig.difiResCDNHost != null
					&& mDifiSystemConfig.difiResCDNHost.startsWith("http://"))
				mDifiSystemConfig.difiResCDNHost = mDifiSystemConfig.difiResCDNHost
						.substring("http://".length());
			Logger.logI(TAG, "initDifiSystemConfig",
					mDifiSystemConfig.toString());
		} catch (Exception e) {
			Logger.logE(TAG, "initDifiSystemConfig", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Inner holder for values read from manifest meta-data; the string constants are the meta-data
	 * key names, and only some of them are read by initDifiSystemConfig.
	 */
	class DifiSystemConfig {
		public static final String CLIENT_SHARE_CONTENT = "CLIENT_SHARE_CONTENT";
		public static final String DIFI_HOST = "DIFI_HOST";
		public static final String DIFI_BUS_HOST = "DIFI_BUS_HOST";
		public static final String DIFI_RES_HOST = "DIFI_RES_HOST";
		public static final String DIFI_PORTAL_URL = "DIFI_PORTAL_URL";
		public static final String DIFI_RES_CDN_HOST = "DIFI_RES_CDN_HOST";
		public static final String IS_TEST_URL = "Is_Test_Url";
		public static final String SSID = "SSID";
		public static final String WEIXIN_SHARE_ID = "WEIXIN_SHARE_ID";
		public static final String CITY_NAME = "CITY_NAME";
		public static final String CITY_ID = "CITY_ID";
		public static final String DEFAULT_TIME = "DEFAULT_TIME";
		public static final String ANY_NET_WATCH_VIDEO = "any_network_watch_video";
		
		public static final String AUTO_APP_SWITCH="AUTO_APP_SWITCH";

		public String difiHost;
		public String difiResHost;
		public String difiResCDNHost;
		public String difiPortalUrl;
		public boolean isAnyNetVideo;
		public boolean isAutoAppSwitchOpen;
		public boolean isTestUrl;
		public String ssid;
		public String weixinShareId;

		/**
		 * The log text leaves out the CDN host and all three boolean flags.
		 */
		@Override
		public String toString() {
			return String
					.format("DifiSystemConfig{\ndifiHost:%s\ndifiResHost:%s\ndifiPortalUrl:%s\nssid:%s\nweixinShareId:%s}",
							difiHost, difiResHost, difiPortalUrl, ssid,
							weixinShareId);
		}
	}
	
	/**
	 * 获得apk版本号
	 * @return
	 */
	public String getVersion(){
		// Uses the application instance rather than mContext; on any failure it falls back to an
		// empty PackageInfo, whose versionName is null.
		PackageInfo pi = null;

		try {
			Context c = MyApplication.getInstans();
			PackageManager pm = c.getPackageManager();
			pi = pm.getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
			 
		}
		return pi.versionName;
	}
	
	/**
	 * 是否任何网络环境都允许播放精彩视频
	 * @return
	 */
	public boolean isAnyNetVideo(){
		// Same lazy pattern as the other config getters: it reads meta-data on first use when the
		// holder is still null.
		boolean isAnyVideo = false;
		if(mDifiSystemConfig!=null){
			isAnyVideo = mDifiSystemConfig.isAnyNetVideo;
		}else{
			initDifiSystemConfig();
			isAnyVideo = mDifiSystemConfig.isAnyNetVideo;
		}
		Logger.logI(TAG, TAG, "isAnyNetVideo->isAnyVideo={}",isAnyVideo);
		return isAnyVideo;
	}

	/**
	 * The first call creates the instance with the application context; every later call returns
	 * that same object.
	 */
	public static ClientManager getInstance() {
		if (instance == null) {
			synchronized (ClientManager.class) {
				if (instance == null) {
					instance = new ClientManager(MyApplication.getInstans());
				}
			}
		}
		return instance;
	}

	/**
	 * Recomputes the folder layout while holding this object's lock; the constructor and the
	 * folder getters call resetRootDir without taking it.
	 */
	public void init() {
		synchronized (this) {
			resetRootDir();
		}
	}

	private ClientManager(Context context) {

		mContext = context;
		// The folders are laid out before the config is read; the two steps share no state.
		resetRootDir();
		initDifiSystemConfig();

	}

	public int getChannelID() {
		if (chanelNum != 0) {
			return chanelNum;
		}
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// getInt returns 0 when the key is missing or not an int, which leaves the cache in
			// its "not read" state.
			chanelNum = info.metaData.getInt("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return chanelNum;
	}

	/**
	 * Builds the path under the app's database directory for the given name; it does not create or
	 * open the file.
	 */
	public String getDataBasePath(String dbName) {
		String path = mContext.getDatabasePath(dbName).getAbsolutePath();
		return path;
	}

	public String getDifiHost() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.difiHost;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.difiHost;
		}
	}

	public String getDifiPortalUrl() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.difiPortalUrl;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.difiPortalUrl;
		}
	}

	public String getDifiResCDNHost() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.difiResCDNHost;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.difiResCDNHost;
		}
	}

	public String getDifiResHost() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.difiResHost;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.difiResHost;
		}
	}

	public String getDifiSSID() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.ssid;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.ssid;
		}
	}

	/**
	 * With apkDir ".../Difi/apk", pkgName "com.a.b" and server version 12, this gives
	 * ".../Difi/apk/com.a.b_12.apk".
	 */
	public String getDownloadAkpPath(App app) {
		return getApkDir() + "/" + app.pkgName + "_"
				+ app.getServerVersion() + ".apk";
	}

	public Activity getEntryActivity() {

		return mEntryActivity;
	}

	public boolean getIsTestUrl() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.isTestUrl;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.isTestUrl;
		}
	}

	public int getMode() {
		return mode;
	}

	public String getWeixinShareId() {

		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.weixinShareId;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.weixinShareId;
		}
	}

	/**
	 * Returns false when external storage is not mounted. Free megabytes are computed as block
	 * size times available blocks divided by 1048576; for example, 4096-byte blocks times 262144
	 * blocks gives 1024 MB, and since the test is strict, sizeMb 1024 still returns false.
	 */
	public boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs sf = new StatFs(sdcard);
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			blockSize = (blockSize * availCount) / (1024 * 1024);
			MyLogger.logD(TAG, "剩余空间 availableSpare = " + blockSize + "M");
			if (blockSize > sizeMb) {
				ishasSpace = true;
			}
		}
		return ishasSpace;
	}

	public String getRootDir() {
		if (rootDir == null) {
			resetRootDir();
		}

		return rootDir;
	}

	/**
	 * If the external medium is mounted, the root is the app's external files dir plus "/Difi";
	 * otherwise it is the internal files dir plus "/Difi". When the chosen dir is null, rootDir
	 * stays null, so the next getter call tries again.
	 */
	public void resetRootDir() {
		try {
			String dir = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File externalFileDir = mContext.getExternalFilesDir(null);
				if (externalFileDir != null) {
					dir = externalFileDir.getAbsolutePath() + "/"
							+ CLIENT_DIR;
				}
			} else {
				File fileDir = mContext.getFilesDir();
				if (fileDir != null) {
					dir = fileDir.getAbsolutePath() + "/" + CLIENT_DIR;
				}
			}
			rootDir = dir;
			// rootDir must be assigned first, because each subfolder path below is built from it.
			FileHelper.createFolder(rootDir);
			Logger.logD(TAG, "resetRootDir", "root dir:{}", rootDir);

			apkDir = rootDir + "/" + APK_DIR;
			FileHelper.createFolder(apkDir);
			Logger.logD(TAG, "resetRootDir", "apk dir:{}", apkDir);

			iconDir = rootDir + "/" + ICON_DIR;
			FileHelper.createFolder(iconDir);
			Logger.logD(TAG, "resetRootDir", "icon dir:{}", iconDir);

			imageDir = rootDir + "/" + IMAGE_DIR;
			FileHelper.createFolder(imageDir);
			Logger.logD(TAG, "resetRootDir", "image dir:{}", imageDir);

			audioDir = rootDir + "/" + AUDIO_DIR;
			FileHelper.createFolder(audioDir);
			Logger.logD(TAG, "resetRootDir", "audio dir:{}", audioDir);

			videoDir = rootDir + "/" + VIDEO_DIR;
			FileHelper.createFolder(videoDir);
			Logger.logD(TAG, "resetRootDir", "video dir:{}", videoDir);
		} catch (Exception exception) {
			Logger.logV(TAG, "resetRootDir", exception.toString());
		}
	}

	public void setEntryActivity(Activity activity) {
		// Stores the reference as given; passing null clears it.
		mEntryActivity = activity;
		if (mEntryActivity == null) {
		}
	}

	public void setMode(int mode) {
		this.mode = mode;

	}

	public String getIconDir() {
		// Checks rootDir rather than the iconDir field itself, so a rebuild happens only when the
		// root is missing; the other folder getters follow the same rule.
		if (rootDir == null) {
			resetRootDir();
		}
		return iconDir;
	}

	public String getImageDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return imageDir;
	}

	public String getAudioDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return audioDir;
	}

	public String getVideoDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return videoDir;
	}

	public String getApkDir() {
		if (rootDir == null) {
			resetRootDir();
		}
		return apkDir;
	}

	/**
	 * 判断自己的应用是否处在前台
	 * 
	 * @return
	 */
	public boolean isForeground() {
		// Looks only at the single top running task. It returns true when that task's top activity
		// belongs to this package and its component string does not contain
		// "SignalWebGameActivity"; an empty list or any exception gives false.
		try {

			ActivityManager activityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> runninglist = activityManager
					.getRunningTasks(1);
			if (!runninglist.isEmpty()) {						
				ComponentName topComponent = runninglist.get(0).topActivity;
				String packageName = mContext.getPackageName();
				if (topComponent.getPackageName().equals(packageName) &&!topComponent.toString().contains("SignalWebGameActivity")){
					return true;
				}
			}
			return false;		
		} catch (Exception e) {
			Logger.e(TAG, "exception", " e={}",e.getMessage());
		}
		return false;
	}

	/**
	 * Reports the AUTO_APP_SWITCH meta-data flag, which defaults to false, and loads the config
	 * first if the holder is null.
	 */
	public boolean isAutoDownloadApp() {
		if (mDifiSystemConfig != null) {
			return mDifiSystemConfig.isAutoAppSwitchOpen;
		} else {
			initDifiSystemConfig();
			return mDifiSystemConfig.isAutoAppSwitchOpen;
		}
	}
}
