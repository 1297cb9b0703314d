package com.pelneren.qkmedia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsMessage;

import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppStatus;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.system.DataManager;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.util.ApplicationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuickMediaService extends Service implements PhoneDataProcessor,
		MessageProcessor {
	final String TAG = "AutoApp";

	PhoneDataReceiver mPhoneDataReceiver;
	BroadcastReceiver mBroadcastReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerBroadcast();
	}

	/***
	 * register broadcast
	 */
	private void registerBroadcast() {
		if (mPhoneDataReceiver == null) {
			mPhoneDataReceiver = new PhoneDataReceiver(this);
			PhoneDataFilter pdf = new PhoneDataFilter();
			registerReceiver(mPhoneDataReceiver, pdf);
		}
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().endsWith(
							Intent.ACTION_PACKAGE_REPLACED)
							|| intent.getAction().endsWith(
									Intent.ACTION_PACKAGE_ADDED)) {
						Logger.logD(TAG, "autoapp install broadcast", ">>>>");
						String packageName = intent.getDataString().substring(
								8);
						App app = AppManager.getInstance()
								.getAppByPackageName(packageName);
						if (app != null && app.download == 1) {
							String path = getAppDownloadPath(app);
							deleteShotcut(getApplicationContext(), path,
									app.getName());
							addInstallLog(app);
							ActionLog.getInstance().submit();
						}
					}
				}

			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addDataScheme("package");
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	private void unRegisterBroadcast() {
		if (mPhoneDataReceiver != null)
			unregisterReceiver(mPhoneDataReceiver);
		mPhoneDataReceiver = null;
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		this.unRegisterBroadcast();
		super.onDestroy();
	}

	@Override
	public void receiveSMS(SmsMessage msg) {
	}

	@Override
	public void networkChanged(int pre_state) {
		Logger.logD(TAG, "networkStateChanged", "net type=" + pre_state);
		if (isBusWifi(pre_state)) {
			autoStartAppDownload();
		}
	}

	@Override
	public void networkStateChanged(boolean isConnected) {
		Logger.logD(TAG, "networkStateChanged", "isConnected=" + isConnected);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	TaskHandler mHandler = new TaskHandler(this);

	boolean isBusWifi(int type) {
		if (ConnectivityManager.TYPE_WIFI == type) {
			// 获取应用元数据里配置的SSID,与AndroidManifest.xml同步
			String bootSSID = null;
			try {
				ApplicationInfo appInfo = this.getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				bootSSID = appInfo.metaData.getString("SSID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiInfo != null && mWifiInfo.getSSID() != null) {
				Logger.logD(TAG, "connect bus wifi", ">>>>>> ssid={}",
						mWifiInfo.getSSID());
				if (mWifiInfo.getSSID().contains(bootSSID)) {
					Logger.logD(TAG, "connect bus wifi", ">>>>>>");
					return true;
				}
			}

		}

		Logger.logD(TAG, "connect is not bus wifi", ">>>>>>");
		return false;
	}

	AtomicBoolean isDownloadSql = new AtomicBoolean(false);

	List<App> autoApps = new ArrayList<App>();

	Observer sqlDowloadObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			ObserverData od = (ObserverData) data;
			int type = od.what;
			if (type == 5) {
				AppManager.getInstance().deleteObserver(this);
				List<App> apps = getAutoAppList();
				Logger.logD(TAG, "auto app list", "size=" + apps.size());
				if (apps != null && !apps.isEmpty()) {
					autoApps.clear();
					autoApps.addAll(apps);
					initAppState(apps);
					startDownloadApps(apps);
				}
				isDownloadSql.set(false);
			}
		}

	};

	/***
	 * init app state 1.is install.2.if download file exsit
	 * 
	 * @param apps
	 */
	private void initAppState(List<App> apps) {
		for (App item : apps) {
			item.setStatus(AppStatus.STATUS_IDLE);
			if (ApplicationHelper.hasApp(this, item.pkgName)) {
				item.setStatus(AppStatus.STATUS_INSTALLED);
				continue;
			}
			if (FileHelper.isExists(getAppDownloadPath(item))) {
				item.setStatus(AppStatus.STATUS_DOWNLOADED);
			}
		}
	}

	/***
	 * 获取下载apk的路径
	 * 
	 * @param item
	 * @return
	 */
	private String getAppDownloadPath(App item) {
		String fullPath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdRoot = Environment.getExternalStorageDirectory();
			String sdpath = "/sdcard";
			if (sdRoot != null) {
				sdpath = sdRoot.getAbsolutePath();
			}
			final String dir = sdpath + "/download"; // /sdcard/download/..
			if (!FileHelper.isExistFolder(dir)) {
				FileHelper.createFolder(dir);
			}
			fullPath = dir + "/" + item.getPkgName() + ".apk";
		} else {
			File filesRoot = getFilesDir();
			String dir = null;
			if (filesRoot != null) {
				dir = filesRoot.getAbsolutePath() + "/qkmedia";
			}
			if (!FileHelper.isExistFolder(dir)) {
				FileHelper.createFolder(dir);
			}
			fullPath = dir + "/" + item.getPkgName() + ".apk";
		}
		return fullPath;
	}

	private void startDownloadApps(List<App> apps) {
		for (int i = 0; i < apps.size(); i++) {
			App item = apps.get(i);
			Logger.logD(TAG, "start download app ", "name={},state={}",
					item.getName(), item.getStatus());
			if (item.getStatus() == AppStatus.STATUS_IDLE) {
				Logger.logD(TAG, "this app need download name=", item.getName());
				ThreadPool.getInstance()
						.submitTask(new AppDownloadRunnable(item));
			} else if (item.getStatus() == AppStatus.STATUS_DOWNLOADED) {
				final String dlpath = getAppDownloadPath(item);
				if (!FileHelper.isExists(dlpath)) {
					// 指定下载失败
					item.setStatus(AppStatus.STATUS_IDLE);
					Logger.logI(TAG, "this app need download name=",
							item.getName());
					ThreadPool.getInstance().submitTask(
							new AppDownloadRunnable(item));
				}
			}
		}
	}

	/**
	 * 自动下载，状态机 1.sql不存在下载 2存在从sql里面获取自动下载
	 * 
	 */
	private void autoStartAppDownload() {
		synchronized (this) {
			if (autoApps.isEmpty()) {
				if (!FileHelper.isExists(AppManager.getInstance()
						.getAppSqlPath())) {
					String path = "/data/data/" + getPackageName()
							+ "/databases/";
					FileHelper.createFolder(path);
					if (!isDownloadSql.get()) {
						AppManager.getInstance().addObserver(sqlDowloadObserver);
						AppManager.getInstance().getResourceApps(0);
						isDownloadSql.set(true);
					}
				} else {
					List<App> apps = getAutoAppList();
					Logger.logD(TAG, "auto app list2", "size=" + apps.size());
					if (apps != null && !apps.isEmpty()) {
						autoApps.clear();
						autoApps.addAll(apps);
						initAppState(apps);
						startDownloadApps(apps);
					}
				}
			} else {
				Logger.logD(TAG, "auto app list3", "size=" + autoApps.size());
				startDownloadApps(autoApps);
			}
		}
	}

	private List<App> getAutoAppList() {
		List<App> list = new ArrayList<App>();
		DBManager dbm = null;
		try {
			final String sdb_path = "apps";
			dbm = DataManager.getInstance().getDBManager(sdb_path);
			Dao header_dao = null;
			if (dbm == null) {
				dbm = DBManager.create(this, sdb_path, 5);
				header_dao = dbm.createDao(App.class);
				dbm.open();
			} else {
				header_dao = dbm.getDao(App.class);
			}
			if (header_dao != null) {
				ConditionBuilder cb = header_dao.newCondBuilder();
				cb.where("=", "download", 1);
				List<App> apps = header_dao.queryByCondition(cb);
				if (apps != null && !apps.isEmpty()) {
					list.addAll(apps.subList(0, 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}
		return list;
	}

	class AppDownloadRunnable implements Runnable {
		App mApp;

		public AppDownloadRunnable(App app) {
			mApp = app;
		}

		@Override
		public void run() {
			final String url = mApp.getApkUrl();
			final String fullpath = getAppDownloadPath(mApp);
			final String tmppath = getAppDownloadPath(mApp) + ".tmp";

			HttpURLConnection conn = null;
			byte[] buffer = new byte[10240];
			InputStream in = null;
			FileOutputStream out = null;
			synchronized (AppDownloadRunnable.class) {
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADING) {
					Logger.logE("AppDownloadRunnable", "download",
							"error:current is downloading");
					return;
				}
				// 下载中
				mApp.setStatus(AppStatus.STATUS_DOWNLOADING);
			}
			int temp_size = 0;
			if (FileHelper.isExists(tmppath)) {
				temp_size = (int) FileHelper.getFileSize(tmppath);
			}
			int target_total = 0;
			Logger.logD(TAG, "downloading", ">>>");
			try {
				conn = ClientUpdate.getHttpURLConnection(url);
				String prop = "bytes=" + temp_size + "-";
				conn.setRequestProperty("Range", prop);
				conn.connect();
				int ret_code = conn.getResponseCode();
				if (ret_code / 100 != 2) {
					conn.disconnect();
					Logger.logD(TAG, "auto app download",
							"http request fail--" + ret_code + "  url=" + url);
					mApp.setStatus(AppStatus.STATUS_IDLE);
				} else {
					target_total = conn.getContentLength() + temp_size;
					if (target_total != 0) {
						in = conn.getInputStream();
						out = new FileOutputStream(tmppath, true);
						int nu;
						addDownloadLog(0, mApp);
						// 从已下载的临时文件大小开始计数
						int all_size = temp_size;
						while ((nu = in.read(buffer, 0, buffer.length)) != -1) {
							out.write(buffer, 0, nu);
							all_size += nu;
							if (all_size != target_total) {
								continue;
							}
							// 下载完成，临时文件改名为正式文件
							FileHelper.renameFile(tmppath, fullpath);
							mApp.setStatus(AppStatus.STATUS_DOWNLOADED);
							Logger.logD(TAG, "auto app download ",
									"download end , create shotcut >>>>>");
							PackageManager mPackageManager = getPackageManager();
							PackageInfo mPackageInfo = mPackageManager
									.getPackageArchiveInfo(fullpath,
											PackageManager.GET_ACTIVITIES);
							if (mPackageInfo != null) {
								ApplicationInfo appInfo = mPackageInfo.applicationInfo;
								appInfo.sourceDir = fullpath;
								appInfo.publicSourceDir = fullpath;
								Drawable d;
								try {
									d = appInfo.loadIcon(mPackageManager);
								} catch (OutOfMemoryError e) {
									d = mPackageManager
											.getApplicationIcon(appInfo);
								}
								createShortCut(QuickMediaService.this,
										((BitmapDrawable) d).getBitmap(),
										mApp.getName(), fullpath);
								addDownloadLog(1, mApp);
							}
							break;
						}
						if (mApp.getStatus() != AppStatus.STATUS_DOWNLOADED) {
							mApp.setStatus(AppStatus.STATUS_IDLE);
						}
						out.flush();
						out.close();
						in.close();
						conn.disconnect();
					} else {
						conn.disconnect();
						mApp.setStatus(AppStatus.STATUS_IDLE);
						Logger.logD(TAG, "auto app download",
								"from sercive get total length==0");
					}
				}
			} catch (IOException ee) {
				// 指定下载失败
				mApp.setStatus(AppStatus.STATUS_IDLE);
				ee.printStackTrace();
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private void addDownloadLog(int suc, App app) {
		ActionLog.getInstance().download(app.getPkgName(), suc,
				app.getPkgName(), app.getName(), "autoApp");
		Logger.logD("autoApp", "addDownloadLog", "=======");
	}

	private void addInstallLog(App app) {
		ActionLog.getInstance().install(app.getPkgName(), 1, app.getPkgName(),
				app.getName(), "autoApp");
		Logger.logD("autoApp", "addInstallLog", "=======");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manger.getActiveNetworkInfo();
		if (info != null) {
			boolean isBusWifi = isBusWifi(info.getType());
			if (isBusWifi) {
				autoStartAppDownload();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void createShortCut(Context context, Bitmap icon, String title,
			String path) {
		// 得出intent
		Intent installShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		installShortcutIntent.putExtra("duplicate", false);
		installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

		// 点击快捷方式时安装下载的apk
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				installIntent);
		// 发出广播
		context.sendBroadcast(installShortcutIntent);
	}

	void deleteShotcut(Context context, String path, String title) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcut);
	}
}
