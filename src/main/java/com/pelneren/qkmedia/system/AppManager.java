/*
 * Keeps one shared record of catalogue apps and download records, persists them through the ORM
 * DAOs, and runs APK downloads with resume support. Apps are split into two lanes: ordinary apps
 * and task apps (appTag 1). Each lane runs at most one DownloadTask on its own single-thread
 * executor, and other requests wait in that lane's list until scheduleNext starts them. State
 * changes reach the UI in two ways: "action_app_status" broadcasts per app, and Observable
 * notifications carrying ObserverData what codes. The catalogue is a database file fetched from
 * the server by getResourceApps; when that succeeds, getAppList rebuilds appCache, totalApps and
 * taskApps.
 */
package com.pelneren.qkmedia.system;

import static com.pelneren.qkmedia.data.Consts.LOG_DOWNLOAD;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppInfo;
import com.pelneren.qkmedia.data.AppStatus;
import com.pelneren.qkmedia.data.AppTaskStep;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.message.Broadcaster;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.request.GetResourceFilesCallable;
import com.pelneren.qkmedia.protocol.response.ResponseAppStatus;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.task.TaskManager;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.util.SimpleStringSplitter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The class also observes other Observables, and update only forwards notifications that carry no
 * data.
 */
public class AppManager extends Observable implements Observer {
	/**
	 * Name of the SharedPreferences file that stores the last-modified stamp of the downloaded
	 * catalogue database.
	 */
	private static final String APP_PREFERENCE_NAME = "app_pref";
	/**
	 * Tags ADD_APP, DELETE_APP and ADD_APP_TASK select which database job a WorkThreadRunnable
	 * performs on the thread pool.
	 */
	private static final int ADD_APP = 0;
	private static final int DELETE_APP = 1;
	private static final int ADD_APP_TASK = 2;
	private static final int NOTIFICATION_ID = 0;
	/**
	 * Attempts allowed in one doInBackground loop. downloadApk can end the loop early by setting
	 * retryCount to this value, or keep it going by resetting retryCount to 0.
	 */
	private static final int MAX_RETYR_NUM = 2;
	/**
	 * Upper bound on the bytes requested by one Range request, so a large APK is fetched over
	 * several downloadApk calls, each appending to the same temp file.
	 */
	private static final int MAX_DOWNLOAD_SIZE = 0x1fffff;
	public static final String APP_DB_LASTMODIFIED = "app_db_lastmodified";

	/**
	 * What codes sent to observers through ObserverData. The two download-list codes are always
	 * sent as a pair, and WHAT_APP_LIST carries the catalogue download status in arg1.
	 */
	public static final int WHAT_DOWNLOADING_APP_LIST = 3;

	public static final int WHAT_DOWNLOADING_APP_LIST_CHANGED = 4;
	public static final int WHAT_APP_LIST = 5;

	public static final int WHAT_GAME_LIST = 6;
	/**
	 * Map keys used by getAllLocInstalledApp when it builds a map, and by importLocalApps when it
	 * reads one back.
	 */
	public static final String APP_PACKAGENAME = "app_packagename";
	public static final String APP_NAME = "app_name";
	public static final String APP_IOCN = "app_icon";
	public static final String APP_VERSION = "app_version";
	/**
	 * Suffix of the partial file a download appends to; it is renamed to the final APK path once
	 * the expected size is reached.
	 */
	public static final String APK_TEMP = ".temp";
	public static final int NEW_INTERVAL_DAYS = 3;
	private static String TAG = AppManager.class.getSimpleName();
	/**
	 * Separate single-thread executors let one ordinary-app download and one task-app download run
	 * in parallel, while each lane stays strictly one at a time.
	 */
	public static final Executor APP_THREAD_EXECUTOR = Executors
			.newSingleThreadExecutor();
	public static final Executor TASK_APP_THREAD_EXECUTOR = Executors
			.newSingleThreadExecutor();
	/**
	 * Keys into downloadingTasks. Each lane has at most one entry, and that entry is the task
	 * currently downloading in that lane.
	 */
	private final String APP_DOWNLOAD = "APP_DOWNLOAD";
	private final String TASK_APP_DOWNLOAD = "TASK_APP_DOWNLOAD";
	HashMap<String, DownloadTask> downloadingTasks = new HashMap<String, DownloadTask>();
	/**
	 * FIFO waiting lists per lane. Apps are appended when their lane is busy, and scheduleNext
	 * takes them from index 0.
	 */
	ArrayList<App> appWaittingList = new ArrayList<App>();
	ArrayList<App> taskWaittingList = new ArrayList<App>();
	private static AppManager instance = null;

	/**
	 * Catalogue apps handed to the UI. It is filled by getAppList after a successful catalogue
	 * download, or by getApp_appList from the type-0 rows.
	 */
	ArrayList<App> appCache = new ArrayList<App>();
	/**
	 * Download records loaded from db_download. Most iterations and structural changes happen
	 * under mDownloadLock, and the same App objects may also sit in the waiting lists and in
	 * running tasks.
	 */
	ArrayList<App> downloadCache = new ArrayList<App>();
	/**
	 * Package name to catalogue App. getAppByPackageName checks it before the database, and
	 * updateAppStatus copies download status into these objects.
	 */
	HashMap<String, App> totalApps = new HashMap<String, App>();
	/**
	 * app_id to task app, built by initTaskApps. Apps leave it when they have fewer than two
	 * steps, or when the server reports their second step done.
	 */
	HashMap<Integer, App> taskApps = new HashMap<Integer, App>();

	/**
	 * Registers running WorkTasks by tag so getDownloadAppTask can skip starting another. It is a
	 * synchronized map because WorkTask writes it from a background thread.
	 */
	Map<Integer, WorkTask> workTasks = Collections
			.synchronizedMap(new HashMap<Integer, WorkTask>());
	NotificationManager notifiManager;
	PendingIntent mIntent;

	private final Object mDownloadLock = new Object();
	private int appType;
	/**
	 * True while a catalogue database download is in flight, so repeated getResourceApps calls do
	 * not start another. The download callback clears it.
	 */
	private boolean gettingApps;

	private boolean hasApps;

	/**
	 * Pending result of the server resource-file list. getAppList waits on it to filter apps, then
	 * sets it back to null.
	 */
	Future<?> requestAppResourceFilesTask = null;
	ArrayList<String> appResourceFiles = null;

	Context mContext;
	/**
	 * Lazily creates the single instance with the application context. The inner null check stops
	 * two threads that both saw null from creating two managers.
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			synchronized (AppManager.class) {
				if (instance == null) {
					instance = new AppManager(
							MyApplication.getInstans());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Resource version taken from the last AppTaskStep row read by initTaskApps, and returned by
	 * getResVersion.
	 */
	int resVersion=0;

	/**
	 * 添加应用集合
	 * 
	 * @param apps
	 * @return
	 */
	public boolean addApps(List<App> apps) {
		// Returns true as soon as the apps are queued. The inserts run later on the thread pool
		// (ADD_APP to db_difi), so a database failure is not reported to the caller.
		boolean ret = true;
		if (apps == null || apps.size() == 0) {
			Logger.logI(TAG, "addApps", "The apps is null.");
			ret = false;
			return ret;
		}
		ThreadPool.getInstance().submitTask(
				new WorkThreadRunnable(ADD_APP, apps.toArray()));
		return ret;
	}
	/**
	 * 添加单个应用
	 * 
	 * @param app
	 * @return
	 */
	public boolean addApp(App app) {
		boolean result = false;

		if (app == null) {
			Logger.logI(TAG, "addApp", "The app is null.");
			return result;
		}
		List<App> apps = new ArrayList<App>();
		apps.add(app);
		result = addApps(apps);
		return result;
	}

	/**
	 * Wrapper that targets the "db_difi" database and logs when the insert reports failure.
	 */
	private boolean insertApp(App app) {
		boolean result = false;
		if (app == null) {
			Logger.logI(TAG, "addApp", "The app is null.");
			return result;
		}
		result = insertApp(app, "db_difi");
		if (!result) {
			Logger.logI(TAG, "addApp", "The Adding is failed.");

		}
		return result;
	}

	private boolean insertApp(App app, String dbName) {
		boolean result = false;
		if (app == null || TextUtils.isEmpty(dbName)) {
			return result;
		}
		
		try {
			DBManager dm = DataManager.getInstance().getDBManager(dbName);
			Dao appDao = dm.getDao(App.class);
			Dao appInfoDao = dm.getDao(AppInfo.class);
			// An app whose package name already has a row is treated as an update and counts as
			// success. The AppInfo and App inserts below only run for new packages.
			if (appDao != null && appDao.queryById(app.pkgName) != null) {
				updateApp(app);
				result = true;
			} else {
				// ----------------- insertInfo------------------
				if (appInfoDao != null) {
					Logger.logI(TAG, "insertApp", "The appinfo is inserting");
					AppInfo appInfo = app.getInfo();
					if (appInfo != null) {
						// The AppInfo row is keyed by package name, so the name is copied from the
						// app before the lookup. An existing info row is left untouched rather
						// than duplicated.
						appInfo.setPkgName(app.pkgName);	
						if (appInfoDao.queryById(appInfo.pkgName) == null) {
							appInfoDao.insert(appInfo);
						}
					}
				}
				Logger.logI(TAG, "insertApp", "The appinfo is ." + app.getInfo());
				Logger.logI(TAG, "insertApp", "The app is ." + app);
				// ----------------insert app---------------
				if (appDao != null) {
					result = appDao.insert(app);
				}
			}

		} catch (Exception e) {
			Logger.logI(TAG, "insertApp", "The insert is exception.");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes the AppInfo rows first, then the App rows, both matched on package-name columns. The
	 * result reflects only the App deletion.
	 */
	private boolean deleteApp(App app, String dbName) {
		boolean result = false;

		if (app == null || TextUtils.isEmpty(dbName)) {
			return result;
		}
		try {
			DBManager dm = DataManager.getInstance().getDBManager(dbName);
			Dao appDao = dm.getDao(App.class);
			Dao appInfoDao = dm.getDao(AppInfo.class);
			// ------------------delete info----------------------
			if (appInfoDao != null) {
				ConditionBuilder infoCb = appInfoDao.newCondBuilder();
				infoCb.where("=", "info_pkg_name", app.pkgName);
				appInfoDao.deleteByCondition(infoCb);
			}

			// ------------------delete app ------------------
			if (appDao != null) {
				ConditionBuilder appCb = appDao.newCondBuilder();
				appCb.where("=", "appinfo_pkg_name", app.pkgName);
				Logger.logI(TAG, "deleteApp", "The delete app is :"
						+ app.pkgName);
				result = appDao.deleteByCondition(appCb);
			}
		} catch (Exception e) {
			Logger.logI(TAG, "deleteApp", "The delete is exception.");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * When an AppInfo DAO is available only the info row is updated. The App row is written only
	 * when the info DAO is missing.
	 */
	private boolean updateApp(App app, String dbName) {
		boolean result = false;
		if (app == null || TextUtils.isEmpty(dbName)) {
			return result;
		}

		try {
			DBManager dm = DataManager.getInstance().getDBManager(dbName);
			Dao dao = dm.getDao(App.class);
			Dao infoDao = dm.getDao(AppInfo.class);
			if (infoDao != null) {
				ConditionBuilder cb = infoDao.newCondBuilder();
				cb.where("=", "info_pkg_name", app.pkgName);
				result = infoDao.updateByCondition(app.getInfo(), cb);
			} else if (dao != null) {
				ConditionBuilder cb = dao.newCondBuilder();
				cb.where("=", "appinfo_pkg_name", app.pkgName);
				result = dao.updateByCondition(app, cb);
			}

		} catch (Exception e) {
			Logger.logI(TAG, "updateApp", "The update App is exception.");
			e.printStackTrace();
		}
		return result;
	}

	public void updateApp(App app) {
		if (app != null) {
			updateApp(app, "db_download");
		}

	}

	/**
	 * 删除应用下载任务
	 * 
	 * @param app
	 */
	public void deleteDownloadTask(App app) {
		// appTag 1 marks a task app and routes the delete to the task lane. Otherwise the ordinary
		// lane is used.
		if (app == null) {
			Logger.logI(TAG, "deleteApp", "The app is null.");
			return;
		}
		boolean isAppTask = app.getAppTag() == 1;
		deleteApp(app, isAppTask);
	}

	/**
	 * Has two paths. If the lane's running task is this app, the task is cancelled, marked paused,
	 * persisted and broadcast, its slot is freed, and the next waiting app starts. Otherwise the
	 * app only leaves its waiting list and is marked paused, and the next app starts only if the
	 * lane has no running task.
	 */
	public void pauseDownloadTask(App app, boolean isAppTask) {
		if (app == null) {
			return;
		}
		String key = isAppTask ? TASK_APP_DOWNLOAD : APP_DOWNLOAD;
		DownloadTask task = downloadingTasks.get(key);
		if (task != null && app.pkgName != null && app.pkgName.equals(task.app.pkgName)) {
			// isPaused is set before cancelling so any progress update that is still delivered
			// reports the paused status instead of downloading.
			task.isPaused = true;
			task.cancel(true);
			task.app.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
			updateApp(task.app);
			sendDownloadBroadcaster(task.app, task.app.getProgress());
			downloadingTasks.remove(key);
		} else {
			if (isAppTask) {
				taskWaittingList.remove(app);
			} else {
				appWaittingList.remove(app);
			}
			app.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
			updateApp(app);
			sendDownloadBroadcaster(app, app.getProgress());
			if (task != null) {
				return;
			}
		}
		scheduleNext(isAppTask);
	}

	/**
	 * Cancels every running download and writes each app's current state, then empties the waiting
	 * lists and the task map. Nothing is scheduled afterwards.
	 */
	public void removeAllTask() {
		if (!downloadingTasks.isEmpty()) {
			Set<Map.Entry<String, DownloadTask>> entrys = downloadingTasks
					.entrySet();
			for (Map.Entry<String, DownloadTask> entry : entrys) {
				DownloadTask task = entry.getValue();
				if (task == null) {
					continue;
				}
				task.cancel(true);
				updateApp(task.app);
			}
		}
		appWaittingList.clear();
		taskWaittingList.clear();
		downloadingTasks.clear();
	}

	public void removeAllObserver() {
		deleteObservers();
	}

	/**
	 * Loads the download records through getDownloadAppList, which also notifies observers, and
	 * keeps those isNeedDownload accepts. Rejected apps may have had their status changed and
	 * broadcast by that check.
	 */
	private ArrayList<App> getNeedDownloadTask() {
		ArrayList<App> needAppTasks = new ArrayList<App>();
		List<App> apps = getDownloadAppList();
		if (apps != null && !apps.isEmpty()) {
			for (App app : apps) {
				boolean needDownload = isNeedDownload(app);
				if (needDownload) {
					needAppTasks.add(app);
				}
			}
		}
		Logger.logI(TAG, "getNeedDownloadTask", " 获取下载列表个数为:"

		+ needAppTasks.size());
		return needAppTasks;
	}

	/**
	 * map<string, object>添加应用
	 * 
	 * @param maps
	 */
	public void importLocalApps(ArrayList<Map<String, Object>> maps) {
		if (maps == null || maps.size() == 0) {
			return;
		}
		ArrayList<App> apps = new ArrayList<App>();

		for (Map<String, Object> map : maps) {
			App app = getAppByPackageName((String) map
					.get(AppManager.APP_PACKAGENAME));
			if (app == null)
				app = new App();
			app.setPkgName((String) map.get(AppManager.APP_PACKAGENAME));
			app.setLocalVersion((String) map.get(AppManager.APP_VERSION));
			app.setName((String) map.get(AppManager.APP_NAME));
			app.setStatus(AppStatus.STATUS_INSTALLED);
			cacheLocAppIcon((Drawable) map.get(AppManager.APP_IOCN),
					(String) map.get(AppManager.APP_PACKAGENAME));
			apps.add(app);
		}

		if (apps.size() == 0) {
			return;
		}

	}

	/**
	 * Reuses an icon file that already exists. Otherwise it draws the drawable at its intrinsic
	 * size into a bitmap (ARGB_8888 when it has any transparency, RGB_565 when opaque) and writes
	 * it as PNG. The path is returned even if writing fails.
	 */
	private String cacheLocAppIcon(Drawable icon, String packagename) {
		String imagefile = getIconPath(packagename);
		if (FileHelper.isExists(imagefile)) {
			return imagefile;
		}
		Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight(),
				icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		icon.draw(canvas);
		try {
			OutputStream out = new BufferedOutputStream(
					new FileOutputStream(imagefile), 4 * 1024);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagefile;
	}

	private String formatVersion(String version) {
		String result = "0.0.0";
		if (version == null) {
			return result;
		}
		result = "";
		SimpleStringSplitter splitter = new SimpleStringSplitter(version, '.');
		int count = 0;
		while (splitter.hasNext()) {
			count++;
			String data = splitter.next();
			result += data;
			if (count >= 3) {
				break;
			}
			result += ".";
		}
		if (count == 0) {
			return "0.0.0";
		}
		if (count == 1) {
			return result + "0.0";
		}
		if (count == 2) {
			return result + "0";
		}
		return result;
	}

	/**
	 * Launches only when the package is installed. True means a launch was requested, not that the
	 * app actually started.
	 */
	public boolean runApp(Context context, App app) {
		boolean runResult = false;
		if (app == null || app.pkgName == null) {
			Logger.logI(TAG, "runApp",
					"Either app or app's packagename is null");
			return runResult;
		}
		String packagename = app.pkgName;
		Logger.logI(TAG, "runApp", "The app's packagename is " + packagename);
		boolean isInstaller = ApplicationHelper.hasApp(context, packagename);
		if (!isInstaller) {
			Logger.logI(TAG, "runApp", "The app  is not installed.");
			return runResult;
		}
		ApplicationHelper.run(context, packagename);
		runResult = true;

		return runResult;

	}

	/**
	 * Requests uninstall only when the package is installed, but returns true for any app with a
	 * package name, installed or not.
	 */
	public boolean uninstallApp(App app) {
		boolean result = false;
		if (app == null || app.pkgName == null) {
			Logger.logI(TAG, "uninstallApp",
					"Either app or app's packagename is null");
			return result;
		}
		String packagename = app.pkgName;
		boolean isInstaller = ApplicationHelper.hasApp(mContext, packagename);
		if (!isInstaller) {
			Logger.logI(TAG, "uninstallApp", "The app  is not installed.");
		} else {
			ApplicationHelper.uninstall(mContext, packagename);
		}
		result = true;
		return result;
	}

	/**
	 * Unlike the single-argument overload, this one does not check that the package is installed
	 * before requesting uninstall.
	 */
	public boolean uninstallApp(Context context, App app) {
		boolean result = false;
		if (app == null) {
			Logger.logI(TAG, "uninstallApp", "The  app  is  null!");
			return result;
		}
		String packagename = app.getPkgName();
		if (TextUtils.isEmpty(packagename)) {
			Logger.logI(TAG, "uninstallApp", "The app's packageName  is  null!");
			return result;
		}
		ApplicationHelper.uninstall(context, packagename);
		result = true;
		return result;
	}

	/**
	 * Logs the install first. If the APK file is gone, the app is reset to idle, the catalogue
	 * status is synced, and a new download is queued, and false is returned.
	 */
	public boolean installApp(Context context, App app) {
		boolean result = false;
		if (app == null) {
			return result;
		}
		addInstallLog(app);
		String path = ClientManager.getInstance().getDownloadAkpPath(app);
		if (!FileHelper.isExists(path)) {
			MyToast.getToast(context, "安装文件不存在，重新下载!").show();
			Logger.logI(TAG, "installApp", "The apkFile is not existed.");
			app.setStatus(AppStatus.STATUS_IDLE);
			updateAppStatus(app);
			addDownloadTask(app);
		} else {
			ApplicationHelper.install(context, path);
			Logger.logI(TAG, "installApp", "The app's packagename is " + app.pkgName);
			result = true;
		}
		return result;
	}

	/**
	 * Compares the top activity of up to 40 running tasks with the app's package. A match anywhere
	 * in that list counts as running.
	 */
	public boolean isRunning(App app) {
		if (app == null) {
			Logger.logI(TAG, "isRunning", "The app  is  null!");
			return false;
		}
		String packagename = app.getPkgName();
		if (TextUtils.isEmpty(packagename)) {
			Logger.logI(TAG, "isRunning", "The app's packageName  is  null!");
			return false;
		}
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(40);
		for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
			if (taskInfo.topActivity.getPackageName().equals(packagename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * NameNotFoundException from the package manager means not installed. Any package info
	 * returned means installed.
	 */
	public boolean isAppInstalled(String pkgName) {
		boolean installed = false;
		if (pkgName == null) {
			Logger.logI(TAG, "isAppInstalled", "The  pkg  is  null!");
			return installed;
		}

		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(pkgName,
					0);
		} catch (PackageManager.NameNotFoundException nameNotFound) {
			packageInfo = null;
		}
		installed = packageInfo != null;
		return installed;
	}

	/**
	 * 取得未安装的下载项数量
	 * 
	 * @return
	 */
	public int getDownloadingAppNum() {
		// Runs every cached record through addDownloadTask first, so calling it can start or queue
		// downloads. Only after that does it count the records whose status is not installed.
		int downloadingTaskNum = 0;

		if (!downloadCache.isEmpty()) {
			synchronized (downloadCache) {
				addDownloadTask(downloadCache);// 把未开启的任务自动开启
			}

			Logger.logI(TAG, "getDownloadingAppNum   downloadCache size  ",
					"" + downloadCache.size());
			synchronized (mDownloadLock) {
				for (App app : downloadCache) {
					AppStatus status = app.getStatus();
					if (status != AppStatus.STATUS_INSTALLED) {
						downloadingTaskNum = downloadingTaskNum + 1;
					}
				}
			}

		}
		return downloadingTaskNum;
	}

	/**
	 * Starts a background load of the download list unless a WorkTask for the same tag is already
	 * registered in workTasks.
	 */
	public void getDownloadAppTask() {
		if (!workTasks.containsKey(WHAT_DOWNLOADING_APP_LIST_CHANGED)) {
			WorkTask task = new WorkTask();
			task.execute(WHAT_DOWNLOADING_APP_LIST_CHANGED);
		}
	}

	/**
	 * The NotificationManager and an empty-intent PendingIntent are created on first use and then
	 * reused. Each call posts under the same id, so a new notification replaces the last one, and
	 * it clears itself when tapped.
	 */
	public void showDownloadNotification(App app) {
		if (app == null) {
			Logger.logI(TAG, "showDownloadNotification", "The app is null.");
			return;
		}
		if (notifiManager == null) {
			notifiManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent();
			mIntent = PendingIntent.getActivity(mContext, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		Notification notify = new Notification();
		notify.icon = R.drawable.ic_launcher;
		notify.contentIntent = mIntent;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notifiManager.notify(NOTIFICATION_ID, notify);

	}

	/**
	 * 添加下载任务
	 * 
	 * @param app
	 *            任务对象
	 */
	public boolean addDownloadTask(App app) {
		// Order matters here. First the status is recomputed from files on disk. Then the app
		// joins downloadCache: a new entry triggers observer notices and a background insert into
		// db_download, while an existing one is updated. Finally isNeedDownload decides whether
		// the app enters its lane. Returns true only when it was queued or started.
		boolean needDownload = false;
		if (app == null) {
			Logger.logE(TAG, LOG_DOWNLOAD, "addDownloadTask->app =null return.");
			return needDownload;
		}

		boolean isTaskApp = app.getAppTag() == 1;
		setAddAppStatus(app);

		synchronized (mDownloadLock) {
			if (!downloadCache.contains(app)) {
				downloadCache.add(app);
				notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST_CHANGED);
				notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST);
				ThreadPool.getInstance().submitTask(
						new WorkThreadRunnable(ADD_APP_TASK, app));
			} else {
				updateApp(app);
			}
		}

		needDownload = isNeedDownload(app);
		if (needDownload) {
			addDownloadTask(app, isTaskApp);
			return true;
		} else {
			Logger.logI(TAG, "addDownloadTask",
					"The app don't need to be downloaded name=" + app.getName());
			return false;
		}
	}

	/**
	 * Looks only at the lane the app belongs to. It is true whenever that lane has a running task
	 * that has not been cancelled, whichever app the task is for.
	 */
	public boolean hasDownloadTask(App app) {
		if (app == null) {
			return false;
		}
		boolean isAppTask = app.getAppTag() == 1;
		String key = isAppTask ? TASK_APP_DOWNLOAD : APP_DOWNLOAD;
		DownloadTask downloadTask = downloadingTasks.get(key);
		if (downloadTask != null && !downloadTask.isCancelled()) {
			return true;
		}
		return false;

	}

	/**
	 * If the lane is already downloading the same package with the same URL, the new App object
	 * replaces the task's app, taking over its status and progress so later updates reach the
	 * caller's object. A changed or missing URL cancels that task, deletes its partial files and
	 * frees the slot. After that, an idle lane starts the app at once, and a busy lane queues it
	 * once as waiting.
	 */
	private void addDownloadTask(App app, boolean isTaskApp) {
		if (app == null) {
			Logger.logE(TAG, LOG_DOWNLOAD, "addDownloadAppTask->app==null return.");
			return;
		}
		Logger.logD(TAG, LOG_DOWNLOAD, "addDownloadTask-> app.name={},isTaskApp={}",
				app.getName(), isTaskApp);
		String key = isTaskApp ? TASK_APP_DOWNLOAD : APP_DOWNLOAD;
		DownloadTask downingTask = downloadingTasks.get(key);
		if (downingTask != null && downingTask.app.pkgName != null
				&& downingTask.app.pkgName.equals(app.pkgName)) {
			String oldUrl = downingTask.app.getApkUrl();
			String newUrl = app.getApkUrl();
			if (oldUrl == null || newUrl == null || !oldUrl.equals(newUrl)) {
				Logger.logD(TAG, LOG_DOWNLOAD,
						"addDownloadTask-> exsit in downloading task queue.url changed.remove task.");
				updateApp(app, "db_download");
				downingTask.cancel(true);
				deleteOldFile(downingTask.app);
				downloadingTasks.remove(key);
			} else {
				app.setStatus(downingTask.app.getStatus());
				app.setProgress(downingTask.app.getProgress());
				downingTask.app = app;
				Logger.logD(TAG, LOG_DOWNLOAD,
						"addDownloadTask-> exsit in downloading task queue.and download url hava no change return.");
				return;
			}
		}

		if (!downloadingTasks.containsKey(key)) {
			Logger.logD(TAG, LOG_DOWNLOAD, "addDownloadTask->add in download task");
			app.setStatus(AppStatus.STATUS_DOWNLOADING);
			DownloadTask task = new DownloadTask(app, isTaskApp);
			downloadingTasks.put(key, task);
			task.executeOnExecutor(isTaskApp ? TASK_APP_THREAD_EXECUTOR
					: APP_THREAD_EXECUTOR);
		} else {
			if (isTaskApp) {
				if (!taskWaittingList.contains(app)) {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
					taskWaittingList.add(app);
				}
			} else {
				if (!appWaittingList.contains(app)) {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
					appWaittingList.add(app);
				}
			}
		}
		sendDownloadBroadcaster(app, app.getProgress());
	}

	/**
	 * Starts the head of the lane's waiting list, or does nothing when the list is empty. Callers
	 * run it after the lane's slot has been freed, because the new task is stored under the lane
	 * key.
	 */
	public void scheduleNext(boolean isTaskApp) {
		App prepareApp = null;
		String key = isTaskApp ? TASK_APP_DOWNLOAD : APP_DOWNLOAD;
		if (!isTaskApp) {
			if (!appWaittingList.isEmpty()) {
				prepareApp = appWaittingList.remove(0);
			} else {
				Logger.logI(TAG, "scheduleNext app  WaittingList",
						"The app is null.");
			}
		} else {
			if (!taskWaittingList.isEmpty()) {
				prepareApp = taskWaittingList.remove(0);
			} else {
				Logger.logI(TAG, "scheduleNext task  WaittingList",
						"The task app is null.");
			}
		}
		if (prepareApp != null) {
			prepareApp.setStatus(AppStatus.STATUS_DOWNLOADING);
			sendDownloadBroadcaster(prepareApp, prepareApp.getProgress());
			DownloadTask nextTask = new DownloadTask(prepareApp, isTaskApp);
			downloadingTasks.put(key, nextTask);
			nextTask.executeOnExecutor(isTaskApp ? TASK_APP_THREAD_EXECUTOR
					: APP_THREAD_EXECUTOR);

		}
	}

	/**
	 * Sends every record that isNeedDownload accepts back through addDownloadTask, which starts
	 * one per lane and queues the rest.
	 */
	public void startDownloadTask() {
		ArrayList<App> apps = getNeedDownloadTask();
		for (App app : apps) {
			addDownloadTask(app);
		}
	}

	/**
	 * 立即下载一个应用
	 */
	public void downloadAppNow(App app) {
		if (app == null) {
			Logger.logI(TAG, "downloadAppNow", "The app is null.");
			return;
		}
		boolean isTaskApp = app.getAppTag() == 1;
		String key = isTaskApp ? TASK_APP_DOWNLOAD : APP_DOWNLOAD;
		DownloadTask downingTask = downloadingTasks.get(key);
		if (downingTask != null && downingTask.app != null
				&& !downingTask.isCancelled()) {
			downingTask.cancel(true);
			downingTask.app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
			if (isTaskApp) {
				taskWaittingList.add(downingTask.app);
			} else {
				appWaittingList.add(downingTask.app);
			}
			sendDownloadBroadcaster(downingTask.app,
					downingTask.app.getProgress());

		}
		app.setStatus(AppStatus.STATUS_DOWNLOADING);
		sendDownloadBroadcaster(app, app.getProgress());
		DownloadTask task = new DownloadTask(app, isTaskApp);
		downloadingTasks.put(key, task);
		task.executeOnExecutor(isTaskApp ? TASK_APP_THREAD_EXECUTOR
				: APP_THREAD_EXECUTOR);
		if (isTaskApp) {
			taskWaittingList.remove(app);
		} else {
			appWaittingList.remove(app);
		}
	}

	/**
	 * Runs on network changes. On mobile (type 0), a running ordinary-lane task whose downloadType
	 * is not 0 is cancelled and marked as waiting for Wi-Fi. Then every non-installed ordinary
	 * record goes back through addDownloadTask, where isNeedDownload checks the network again.
	 */
	public void downloadChanged() {
		synchronized (this) {
			Logger.logD(TAG, "downloadChanged", "");
			if (!downloadCache.isEmpty()) {
				// 切到移动网络时暂停仅允许wifi下载的任务
				DownloadTask task = downloadingTasks.get(APP_DOWNLOAD);
				int networkType = Settings.getInstans().checkNetWorkType();
				if (task != null && networkType == 0
						&& task.app.getDownloadType() != 0) {
					task.cancel(true);
					downloadingTasks.remove(APP_DOWNLOAD);
					task.app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING_WIFI);
					sendDownloadBroadcaster(task.app, task.app.getProgress());
				}
				synchronized (mDownloadLock) {
					for (App app : downloadCache) {
						if (app.getStatus() != AppStatus.STATUS_INSTALLED
								&& app.getAppTag() == 0) {
							addDownloadTask(app);
						}
					}
				}
			}
		}
	}

	/**
	 * 更新详情页下载状态
	 * 
	 * @param app
	 * 
	 */
	private void updateAppStatus(App app) {
		// Download records and catalogue entries may be separate App objects, so the status is
		// copied into the totalApps entry for the same package.
		if (app == null || app.pkgName == null) {
			return;
		}
		App cacheApp = totalApps.get(app.pkgName);
		if (cacheApp != null) {
			// app的状态必须与下载列表中app的状态同步（包括成功的与失败的）
			cacheApp.setStatus(app.getStatus());
			Logger.logD(TAG, LOG_DOWNLOAD,
					"updateAppStatus->app.name={},app.status={}",
					app.getName(), app.getStatus());
		}
	}

	/**
	 * Only acts when the app itself is currently downloading. It resets the running task's app to
	 * idle with progress 0, cancels it and broadcasts. The next waiting app in the lane is then
	 * started even if no running task was found.
	 */
	private void removeTask(App app, boolean isTaskApp) {
		// 只有正在下载的任务需要删除
		if (app == null || app.getStatus() != AppStatus.STATUS_DOWNLOADING) {
			return;
		}
		String key = isTaskApp ? TASK_APP_DOWNLOAD : APP_DOWNLOAD;
		DownloadTask task = downloadingTasks.remove(key);
		if (task != null) {
			task.app.setStatus(AppStatus.STATUS_IDLE);
			task.app.setProgress(0);
			task.cancel(true);
			downloadingTasks.remove(key);
			sendDownloadBroadcaster(app, app.getProgress());
		}
		scheduleNext(isTaskApp);
	}

	/**
	 * Persists a download record into "db_download". Called from the ADD_APP_TASK worker.
	 */
	private boolean addDownloadApp(App app) {
		return app == null ? false : insertApp(app, "db_download");
	}

	/**
	 * 添加安装日志
	 * 
	 * @param app
	 *            应用对象
	 */
	private void addInstallLog(App app) {
		// Records an install action for the package, using the package name as both identifiers
		// and "-" as the extra field.
		ActionLog.getInstance().install(app.getPkgName(), 1, app.getPkgName(),
				app.getName(), "-");
	}

	/**
	 * 添加下载记录
	 * 
	 * @param action
	 *            0开始 1结束
	 * @param app
	 *            应用对象
	 * @param logInfo
	 */
	public void addDownloadLog(int action, App app, String logInfo) {
		ActionLog.getInstance().download(app.getPkgName(), action,
				app.getPkgName(), app.getName(), "-");
		Logger.logD(TAG, "addDownloadLog", "==={}====", logInfo);
	}

	/**
	 * 判断任务是否已经完成 决定是否需要下载
	 * 
	 * @param app
	 * @return
	 */
	private boolean isNeedDownload(App app) {
		// Downloaded or paused apps never download. Otherwise the current network decides: on
		// mobile (0) only apps with downloadType 0 go ahead and the rest wait for Wi-Fi; on Wi-Fi
		// (1) every app goes; with no network (-1) the app is marked failed. Any other value
		// leaves the answer false without a status change. A false answer is broadcast so the UI
		// shows the resulting state.
		boolean doNeed = false;
		if (app == null) {
			Logger.logE(TAG, LOG_DOWNLOAD, "isNeedDownload-> app = null return false");
			return doNeed;
		}
		AppStatus status = app.getStatus();
		if (status == AppStatus.STATUS_DOWNLOADED
				|| status == AppStatus.STATUS_DOWNLOAD_PAUSED) {
			doNeed = false;
		} else {
			int downloadType = 1;
			downloadType = Settings.getInstans().checkNetWorkType();
			Logger.logI(TAG, "isNeedDownload", "The networkType is " + downloadType);
			switch (downloadType) {
			case 0:
				// 移动网络
				int appDownType = app.getDownloadType();
				doNeed = appDownType == 0 ? true : false;
				if (!doNeed) {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING_WIFI);
				}
				break;
			case 1:
				// wifi网络
				doNeed = true;
				break;
			case -1:
				// 无网络
				doNeed = false;
				app.setStatus(AppStatus.STATUS_DOWNLOAD_FAILED);
				break;
			}
		}
		Logger.logD(TAG, LOG_DOWNLOAD, "isNeedDownload-> return ={}", doNeed);
		if (!doNeed) {
			sendDownloadBroadcaster(app, app.getProgress());
		}
		return doNeed;
	}

	/**
	 * Stops the app's running download first, then removes its records and files on the thread
	 * pool through DELETE_APP.
	 */
	private void deleteApp(App app, boolean isTaskApp) {
		removeTask(app, isTaskApp);
		ThreadPool.getInstance().submitTask(
				new WorkThreadRunnable(DELETE_APP, app));

	}

	/**
	 * Progress goes to 0, and any status except installed becomes idle. The database rows, cache
	 * entry and waiting-list entries are removed, observers are told, and the APK and temp files
	 * are deleted.
	 */
	private void deleteDownloadApp(App app) {
		if (app != null) {
			Logger.logI(TAG, "deleteDownloadApp", app.toString());
			app.setProgress(0);
			if (app.getStatus() != AppStatus.STATUS_INSTALLED) {
				app.setStatus(AppStatus.STATUS_IDLE);
			}
			sendDownloadBroadcaster(app, app.getProgress());
			deleteApp(app, "db_download");
			synchronized (mDownloadLock) {
				downloadCache.remove(app);
				appWaittingList.remove(app);
				taskWaittingList.remove(app);
			}
			notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST_CHANGED);
			notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST);
			deleteOldFile(app);
		}
	}

	/**
	 * Removes both the finished APK and its .temp partial, so a later download starts from zero
	 * rather than resuming.
	 */
	private void deleteOldFile(App app) {
		if (app == null) {
			Logger.logI(TAG, "deleteOldFile", "The app is null.");
			return;
		}
		Logger.logI(TAG, "deleteOldFile", app.toString());
		String path = ClientManager.getInstance().getDownloadAkpPath(app);

		// ----------------delete the apk file----------------
		File file = new File(path);
		if (file.exists()) {
			Logger.logI(TAG, "deleteOldFile", "The file is   " + path);
			file.delete();
		} else {
			Logger.logI(TAG, "deleteOldFile", "The file is  not exists " + path);
		}

		// ----------------delete the apk file tmp----------------
		File apkTmpFile = new File(path + AppManager.APK_TEMP);
		if (apkTmpFile.exists()) {
			Logger.logI(TAG, "deleteOldFile", "The temp  File is    "
					+ path, apkTmpFile.delete());
		} else {
			Logger.logI(TAG, "deleteOldFile", "The temp is   not exists" + path + ".tmp");
		}
	}

	/**
	 * Drops download records whose package is no longer in the catalogue. The check is skipped
	 * while totalApps is empty, so records are not wiped before the catalogue has loaded. The i--
	 * keeps the index on the element that shifted into the removed slot.
	 */
	private void updateDownloadList() {
		synchronized (downloadCache) {
			if (!downloadCache.isEmpty()) {
				for (int i = 0; i < downloadCache.size(); i++) {
					App app = downloadCache.get(i);
					if ((!totalApps.isEmpty() && !totalApps
							.containsKey(app.pkgName))) {
						downloadCache.remove(app);
						deleteDownloadApp(app);
						i--;
					}
				}
				notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST_CHANGED);
				notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST);
			}
		}

	}

	/**
	 * Fills appCache from type-0 rows only when it is empty, keeping only non-task apps, each with
	 * its status recomputed from disk.
	 */
	private List<App> getApp_appList(String dbname) {
		if (appCache.isEmpty()) {

			List<App> apps = getAppListByType(0, dbname);
			if (apps != null && !apps.isEmpty()) {
				for (App app : apps) {
					if (app.getAppTag() == 0) {
						setAddAppStatus(app);
						appCache.add(app);
					}
				}
			}

		}
		if (!appCache.isEmpty()) {
			updateDownloadList();
		}
		Logger.logI(TAG, "getApp_appList", "The appCacheList  size is "
				+ appCache.size());
		return appCache;
	}

	/**
	 * Answers from totalApps when possible. Otherwise it queries the "apps" database, creating and
	 * opening a DBManager at version 5 when none is registered. The manager is closed in finally
	 * on every path.
	 */
	public App getAppByPackageName(String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return null;
		}
		if (totalApps.containsKey(pkgName)) {
			return totalApps.get(pkgName);
		}
		Dao dao = null;
		DBManager dbm = null;
		try {
			dbm = DataManager.getInstance().getDBManager("apps");
			if (dbm == null) {
				dbm = DBManager.create(mContext, "apps", 5);
				dao = dbm.createDao(App.class);
				dbm.open();
			} else {
				dao = dbm.getDao(App.class);
			}
			if (dao == null) {
				return null;
			}
			return (App) dao.queryById(pkgName);
		} catch (Exception e) {
			Logger.logI(TAG, "getAppListByType", "Exception!");
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}
		return null;
	}

	/**
	 * Uses the same open-or-create pattern as getAppByPackageName and returns 0 when the DAO is
	 * missing or the count throws.
	 */
	public int getAllAppNum() {
		Dao dao = null;
		DBManager dbm = null;
		int num = 0;
		try {
			dbm = DataManager.getInstance().getDBManager("apps");
			if (dbm == null) {
				dbm = DBManager.create(mContext, "apps", 5);
				dao = dbm.createDao(App.class);
				dbm.open();
			} else {
				dao = dbm.getDao(App.class);
			}
			if (dao == null) {
				return num;
			}
			num = dao.getRecNumAll();
		} catch (Exception e) {
			Logger.logI(TAG, "getAppListByType", "Exception!");
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}
		return num;
	}

	/**
	 * Loads all catalogue rows ordered by sort_no. If a resource-file request is pending, it
	 * blocks on that result and keeps only apps whose apkUrl's second "/" segment is in the list.
	 * For example "/pack/a.apk" splits into "", "pack", "a.apk", so "pack" must be listed. An
	 * empty server list disables the filter.
	 */
	private void getAppList() {
		List<App> apps = getAppListByName("apps");
		if (apps != null && apps.size() > 0) {
			try {
				if (requestAppResourceFilesTask != null) {
					appResourceFiles = (ArrayList<String>) requestAppResourceFilesTask.get();
					Logger.logD(TAG, Consts.LOG_DB_SYNC, "getAppList->appResourceFiles.size={}",
							appResourceFiles.size());
					if (appResourceFiles.size() > 0) {
						// 只保留资源文件在服务器文件列表中的应用
						for (int i = 0; i < apps.size(); i++) {
							App app = apps.get(i);
							boolean found = false;
							for (int j = 0; j < appResourceFiles.size(); j++) {
								String apkUrl = app.apkUrl;
								if (!TextUtils.isEmpty(apkUrl)) {
									String[] parts = apkUrl.split("/");
									if (parts != null && parts.length > 2
											&& parts[1].equals(appResourceFiles.get(j))) {
										found = true;
										break;
									}
								}
							}
							if (!found) {
								apps.remove(i);
								Logger.logD(TAG, Consts.LOG_DB_SYNC, "getAppList->remove name={}", app.getName());
								i--;
							}
						}
					}
					requestAppResourceFilesTask = null;
				}
			} catch (Exception e) {
				Logger.logE(TAG, Consts.LOG_DB_SYNC, "getAppList->exception e={}", e.getMessage());
				e.printStackTrace();
			}
		}
		if (apps != null && !apps.isEmpty()) {
			// Each surviving app gets its info package name and disk-based status, and is added to
			// totalApps and appCache. Task apps get the largest sort_no so they sort last.
			// initTaskApps must run after totalApps is filled because it looks apps up there.
			for (App app : apps) {
				app.getInfo().setPkgName(app.getPkgName());
				setAddAppStatus(app);
				totalApps.put(app.pkgName, app);
				if (app.getAppTag() == 1) {
					app.sort_no = Integer.MAX_VALUE;
				}
				appCache.add(app);
			}
			initTaskApps();
			updateDownloadList();
		}
	}

	/**
	 * Reads every AppTaskStep row. For each row whose package is in the catalogue, the app is
	 * flagged as a task app, an action 2 step goes to the front of its step list and an action 4
	 * step to the end, and the app is registered under its app_id once. resVersion ends as the
	 * resver of the last matching row.
	 */
	private void initTaskApps() {
		DBManager dbm = null;
		try {
			dbm = DataManager.getInstance().getDBManager("apps");
			Dao dao;
			if (dbm == null) {
				dbm = DBManager.create(mContext, "apps", 5);
				dao = dbm.createDao(AppTaskStep.class);
				dbm.open();
			} else {
				dao = dbm.getDao(AppTaskStep.class);
			}
			if (dao != null) {
				List<AppTaskStep> steps = dao.queryAll();
				for (AppTaskStep step : steps) {
					App app = totalApps.get(step.pkg_name);
					if (app != null) {
						app.setAppTag(1);
						if (step.action == 2) {
							app.getSteps().add(0, step);
						} else if (step.action == 4) {
							app.getSteps().add(step);
						}
						if (!taskApps.containsKey(step.app_id)) {
							taskApps.put(step.app_id, app);
						}
						resVersion = step.resver;
					}
				}
				verifyTaskDbData();
			}
		} catch (Exception e) {
			Logger.logE(TAG, Consts.LOG_DB_SYNC, "initTaskApps->e={}", e);
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}
	}

	/**
	 * 移除步骤不完整（少于两个）的任务应用
	 */
	private void verifyTaskDbData() {
		ArrayList<Integer> invalidIds = new ArrayList<Integer>();
		for (Map.Entry<Integer, App> entry : taskApps.entrySet()) {
			App app = entry.getValue();
			if (app.getSteps().size() < 2) {
				invalidIds.add(((AppTaskStep) app.getSteps().get(0)).app_id);
			}
		}
		for (int i = 0; i < invalidIds.size(); i++) {
			App app = taskApps.get(invalidIds.get(i));
			Logger.logD(TAG, Consts.LOG_DB_SYNC, "initTaskApps->remove app.name={}", app.getName());
			taskApps.remove(invalidIds.get(i));
		}
	}

	/**
	 * Pages through the server: it asks for a page, adds its states, and stops when the reply's
	 * page equals the page it asked for. Otherwise it continues with the returned page; for
	 * example asking 0 and getting 1, then asking 1 and getting 1, stops. Any non-zero error ends
	 * the call with that error and no task updates.
	 */
	public int getMyAppTask(int type) throws Exception {
		synchronized (this) {
			List<ResponseAppStatus.ResponseAppState> states = new ArrayList<ResponseAppStatus.ResponseAppState>();
			int page = 0;
			while (true) {
				ResponseAppStatus appStatus = ProtocolManager.getInstance()
						.getAppStatus(AccountManager.getInstance().getSessionByte(), type, page);
				if (appStatus.error != 0) {
					Logger.d(TAG, "log_app_task", "get appstatus fail, error=" + appStatus.error);
					return appStatus.error;
				}
				if (appStatus.arrayLength > 0) {
					states.addAll(appStatus.apps);
				}
				if (appStatus.page == page) {
					break;
				}
				page = appStatus.page;
			}
			Logger.d(TAG, "log_app_task", "get appstatus finish, page=" + page + " size=" + states.size());
			for (ResponseAppStatus.ResponseAppState state : states) {
				App app = taskApps.get(state.appId);
				if (app != null) {
					((AppTaskStep) app.getSteps().get(0)).isDone = (state.status & 2) != 0
							|| (state.status & 1) != 0;
					((AppTaskStep) app.getSteps().get(1)).isDone = (state.status & 4) != 0;
					if (((AppTaskStep) app.getSteps().get(1)).isDone) {
						taskApps.remove(Integer.valueOf(state.appId));
					}
				}
			}
			return 0;
		}
	}

	/**
	 * Same open-or-create pattern as the lookups above. It returns every App row ordered by
	 * sort_no, or null on a missing DAO or an exception.
	 */
	private List<App> getAppListByName(String dbName) {
		Dao dao = null;
		DBManager dbm = null;
		List<App> listApps = null;
		try {
			dbm = DataManager.getInstance().getDBManager(dbName);
			if (dbm == null) {
				dbm = DBManager.create(mContext, dbName, 5);
				dao = dbm.createDao(App.class);
				dbm.open();
			} else {
				dao = dbm.getDao(App.class);
			}
			if (dao == null) {
				return null;
			}
			ConditionBuilder cb = dao.newCondBuilder();
			cb.order("sort_no", true);
			listApps = dao.queryByCondition(cb);
			return listApps;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}
		return listApps;
	}

	/**
	 * Like getAppListByName, but only rows whose appinfo_app_type equals the given type.
	 */
	private List<App> getAppListByType(int appType,
			String dbName) {
		Dao dao = null;
		DBManager dbm = null;
		List<App> listApps = null;
		try {
			dbm = DataManager.getInstance().getDBManager(dbName);
			if (dbm == null) {
				dbm = DBManager.create(mContext, dbName, 5);
				dao = dbm.createDao(App.class);
				dbm.open();
			} else {
				dao = dbm.getDao(App.class);
			}
			if (dao == null) {
				return null;
			}
			ConditionBuilder cb = dao.newCondBuilder();
			cb.where("=", "appinfo_app_type", Integer.valueOf(appType));
			cb.order("sort_no", true);
			listApps = dao.queryByCondition(cb);
			return listApps;
		} catch (Exception e) {
			Logger.logI(TAG, "getAppListByType", "Exception!");
			e.printStackTrace();
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}
		return listApps;
	}

	/**
	 * Uses only a DBManager already registered for the name and returns null when there is none.
	 * Each App gets the AppInfo with the same package name, found by a nested scan.
	 */
	private List<App> getDownloadApp(String dbName) {
		List<App> list = null;
		try {
			DBManager dbm = DataManager.getInstance().getDBManager(dbName);
			if (dbm != null) {
				Dao appDao = dbm.getDao(App.class);
				Dao infoDao = dbm.getDao(AppInfo.class);
				List<AppInfo> infos = null;
				infos = infoDao != null ? infoDao.queryAll() : null;
				list = appDao != null ? appDao.queryAll() : null;
				Logger.logI(TAG, "getDownloadApp", "The apps is " + list);
				if (infos != null && list != null) {
					for (App app : list) {
						for (AppInfo info : infos) {
							if (app.pkgName.equals(info.pkgName)) {
								app.setInfo(info);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logI(TAG, "getDownloadApp", "Exception!");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 取得本地的下载信息的列表
	 */
	private List<App> getDownloadAppList() {
		if (downloadCache.isEmpty()) {
			List<App> appList = getDownloadApp("db_download");
			if (appList != null && !appList.isEmpty()) {
				downloadCache.addAll(appList);
			}
		}

		notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST_CHANGED);
		workTasks.remove(WHAT_DOWNLOADING_APP_LIST_CHANGED);
		// ---------事件--------
		notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST);
		Logger.logI(
				TAG,
				"getDownloadAppList   downloadCache size  ",
				"" + downloadCache.size());

		return downloadCache;
	}

	/**
	 * Returns the live list itself, so callers see later changes and should not modify it without
	 * mDownloadLock.
	 */
	public ArrayList<App> getDownloadCache() {
		return downloadCache;
	}

	/**
	 * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
	 * is set.
	 */
	private void notifyDownloadAppListObservers(int what) {
		ObserverData data = new ObserverData();
		data.what = what;
		setChanged();
		notifyObservers(data);
	}

	/**
	 * 取得本地已安装的非系统应用信息
	 * 
	 * @return
	 */
	public ArrayList<Map<String, Object>> getAllLocInstalledApp() {
		// Keeps only packages without FLAG_SYSTEM, and skips this app itself. Each map holds
		// label, package name, version normalized to three parts, and the icon as a Drawable.
		List<PackageInfo> apps = mContext.getPackageManager()
				.getInstalledPackages(0);
		ArrayList<Map<String, Object>> mAppList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < apps.size(); i++) {
			PackageInfo packageInfo = apps.get(i);
			String appName = packageInfo.applicationInfo
					.loadLabel(mContext.getPackageManager()).toString();
			if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) == 0
					&& !packageInfo.packageName.equals(mContext
							.getPackageName())) {
				Map platform2 = new HashMap<String, Object>();
				platform2.put(AppManager.APP_NAME, packageInfo.applicationInfo
						.loadLabel(mContext.getPackageManager()).toString());
				platform2.put(AppManager.APP_PACKAGENAME, packageInfo.packageName);
				platform2.put(AppManager.APP_VERSION,
						formatVersion(packageInfo.versionName));
				platform2.put(AppManager.APP_IOCN,
						packageInfo.applicationInfo.loadIcon(mContext
								.getPackageManager()));
				mAppList.add(platform2);
			}
		}
		return mAppList;
	}

	/**
	 * Drops observers and cancels all downloads before clearing the app, download and task caches.
	 * The next catalogue request then downloads again because appCache is empty.
	 */
	public void clearCache() {
		removeAllObserver();
		removeAllTask();
		appCache.clear();
		totalApps.clear();
		downloadCache.clear();
		taskApps.clear();
		deleteObservers();
		Logger.logI(TAG, "clearCache", "clearCache");
	}

	private AppManager(Context context) {
		mContext = context;
	}

	/**
	 * Creates the icon directory when it is missing. Each icon file is named after its package.
	 */
	private String getIconPath(String packetName) {
		String ret = null;
		if (TextUtils.isEmpty(packetName)) {
			return ret;
		}
		String filePath = ClientManager.getInstance().getIconDir();
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		ret = new File(filePath, packetName).getAbsolutePath();
		return ret;
	}

	public ArrayList<App> getAppCache() {
		return appCache;
	}

	/**
	 * Absolute path of the catalogue database file inside the app's private databases folder;
	 * gettingAppSql downloads the file to this path.
	 */
	public String getAppSqlPath() {
		StringBuilder mAppSqlPath = new StringBuilder();
		mAppSqlPath.append("/data/data/");
		mAppSqlPath.append(mContext.getPackageName());
		mAppSqlPath.append("/databases");
		mAppSqlPath.append("/apps");
		return mAppSqlPath.toString();
	}

	/**
	 * First the "app" network-change flag is cleared and any earlier resource-file request is
	 * cancelled. A new request starts only on the difi network. The catalogue file is then
	 * downloaded using the stored last-modified value, and the result comes back to the handler
	 * below as message 328.
	 */
	private void gettingAppSql() {
		String absolutePath = getAppSqlPath();
		String url = RequestHelper.transformAbsoluteUrl("/games/v2.su2db", false);
		NetworkManager.getInstance().isNetChange.put("app", false);
		// 请求游戏文件列表
		if (requestAppResourceFilesTask != null) {
			requestAppResourceFilesTask.cancel(true);
		}
		requestAppResourceFilesTask = null;
		if (NetworkManager.getInstance().isDifiNetwork())
			requestAppResourceFilesTask = ThreadPool
					.getInstance()
					.submitTask(
							new GetResourceFilesCallable(
									RequestHelper.GET_GAME_FILES));
		else
			requestAppResourceFilesTask = null;
		DownloadFileTask task = new DownloadFileTask(
				ThreadHandler
						.getInstans()
						.getThreadHandler(
								new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										// gettingApps is cleared for every outcome. Only status 0
										// stores the new last-modified value and rebuilds the
										// caches from the new file. The latch release and the
										// WHAT_APP_LIST notice with the status happen for every
										// outcome.
										if (msg.what == 328) {
											int statusCode = msg.arg1;
											String lastModify = (String) msg.obj;
											gettingApps = false;
											Logger.logI(TAG, "gettingAppSql  ", "[status  " + statusCode
													+ "]  [lastModify  " + lastModify + "]");
											if (statusCode == 0) {
												setLastModified(
														APP_DB_LASTMODIFIED,
														lastModify);
												appCache.clear();
												totalApps.clear();
												AppManager.this.getAppList();
											}

											if (downloadCompleteLatch != null) {
												downloadCompleteLatch
														.countDown();
											}
											notifyAppListObservers(
													WHAT_APP_LIST, statusCode);
										}
										return true;
									}

								}), url, absolutePath,
						getLastModifiedByKey(APP_DB_LASTMODIFIED),
				328);
		TaskManager.getInstance().addTask(task);
	}

	/**
	 * Returns "1" when no value has been stored yet.
	 */
	private String getLastModifiedByKey(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(
				APP_PREFERENCE_NAME, 0);
		String lastModified = sp.getString(key, "1");
		return lastModified;
	}

	/**
	 * With a cached catalogue it answers at once with status 0 and releases any waiting latch.
	 * Otherwise it starts one download; if a download is already running, the pending callback
	 * delivers the answer.
	 */
	public void getResourceApps(int type) {
		appType = type;
		Logger.logI(TAG, "getResourceApps  ", "[appType  " + appType
				+ "]  [gettingApps  " + gettingApps + "]");
		if (appCache.size() > 0) {
			if (downloadCompleteLatch != null)
				downloadCompleteLatch.countDown();
			notifyAppListObservers(WHAT_APP_LIST, 0);
		} else if (!gettingApps) {
			gettingApps = true;
			gettingAppSql();
		}

	}

	/**
	 * Empty keys or values are ignored. commit writes synchronously before returning.
	 */
	private void setLastModified(String what, String value) {
		if (TextUtils.isEmpty(what) || TextUtils.isEmpty(value)) {
			return;
		}
		SharedPreferences sp = mContext.getSharedPreferences(
				APP_PREFERENCE_NAME, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(what, value).commit();
	}

	private void notifyAppListObservers(int what, int status) {
		ObserverData data = new ObserverData();
		data.what = what;
		data.arg1 = status;
		setChanged();
		notifyObservers(data);
	}

	/**
	 * status is an AppStatus ordinal. For installed or uninstalled it updates the first download
	 * record for the package whose status differs, persists and broadcasts it, and mirrors the
	 * change into appCache when that record's type is 0. The record is then deleted; for
	 * installed, the downloaded APK file is deleted as well.
	 */
	public void statusUpdated(String pkg, String packageName, int status,
			int progress) {
		if (!TextUtils.isEmpty(packageName)) {
			App app = getAppByPackageName(packageName);
			AppStatus appStatus = AppStatus.values()[status];

			if (appStatus == AppStatus.STATUS_INSTALLED
					|| appStatus == AppStatus.STATUS_UNINSTALLED) {
				// progress is packed as (index << 8) | percent, the same layout DownloadTask
				// publishes. For example 0x0305 logs index 3 and percent 5.
				Logger.logI(TAG, "statusUpdated", packageName + "  state-index=" + (progress >> 8) + "  "
						+ (progress & 0xff));
				int appType = -1;
				synchronized (mDownloadLock) {
					int downloadSize = downloadCache.size();
					for (int i = 0; i < downloadSize; i++) {
						App downloadApp = downloadCache.get(i);
						if (!downloadApp.pkgName.equals(packageName)
								|| downloadApp.getStatus().ordinal() == status) {
							continue;
						}
						downloadApp.setStatus(status);
						downloadApp.setProgress(progress);
						appType = downloadApp.getType();
						updateApp(downloadApp);
						sendDownloadBroadcaster(downloadApp, downloadApp.getProgress());
						notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST);
						notifyDownloadAppListObservers(WHAT_DOWNLOADING_APP_LIST_CHANGED);
						app = downloadApp;
						break;
					}
				}
				if (appType == 0) {
					int totalAppsSize = appCache.size();
					for (int i = 0; i < totalAppsSize; i++) {
						App cacheApp = appCache.get(i);
						if (cacheApp.pkgName.equals(packageName)) {
							cacheApp.setStatus(status);
							cacheApp.setProgress(progress);
							break;
						}
					}
				}
			}

			if (appStatus == AppStatus.STATUS_UNINSTALLED) {
				int downloadSize = downloadCache.size();
				for (int i = 0; i < downloadSize; i++) {
					App app2 = downloadCache.get(i);
					if (app2.pkgName.equals(packageName)) {
						deleteDownloadApp(app2);
						break;
					}
				}

			} else if (appStatus == AppStatus.STATUS_INSTALLED) {
				if (app != null) {
					String downloadAkpPath = ClientManager.getInstance()
							.getDownloadAkpPath(app);
					FileHelper.deleteFile(downloadAkpPath);
				}
				int downloadSize = downloadCache.size();
				for (int i = 0; i < downloadSize; i++) {
					App app2 = downloadCache.get(i);
					if (app2.pkgName.equals(packageName)) {

						deleteDownloadApp(app2);
						break;
					}
				}
			}
		}
	}

	public void addDownloadTask(List<App> apps) {
		if (apps != null && !apps.isEmpty()) {
			for (App app : apps) {
				addDownloadTask(app);
			}
		}
	}

	/**
	 * Builds a new list from the task map's values, so callers can change the list without
	 * touching taskApps.
	 */
	public ArrayList<App> getTaskApp() {
		ArrayList<App> apps = new ArrayList<App>(taskApps.values());
		return apps;
	}

	public interface OnGetMyAppTaskListener {
		public void onGetMyAppTaskFinish(int error);
	}

	public interface OnChangeAppTask {
		public void onChangeAppTaskFinish(int cookie, App app, int error);

	}

	/**
	 * 设置app 的状态
	 * 
	 * @param app
	 *            需要设置状态的app
	 */
	public App setAppStatus(App app) {
		// If a matching download record exists, a clone of it is returned so the caller sees
		// download-side status and progress. Otherwise the given app is reset to idle. Either way
		// the status is then recomputed from disk, so callers must use the returned object.
		if (app != null) {
			int index = downloadCache.indexOf(app);
			if (index != -1) {
				app = downloadCache.get(index).clone();
			} else
				app.setStatus(AppStatus.STATUS_IDLE);
		}
		setAddAppStatus(app);
		return app;
	}

	/**
	 * 根据应用对象设置应用应有的状态
	 * 
	 * @param app
	 */
	private void setAddAppStatus(App app) {
		// A finished APK on disk means downloaded. Next, an installed package that needs no update
		// means installed. Otherwise the temp file decides.
		String fullpath = ClientManager.getInstance().getDownloadAkpPath(app);
		File akpPath = new File(fullpath);
		if (akpPath.exists()) {
			app.setStatus(AppStatus.STATUS_DOWNLOADED);
		} else if (ApplicationHelper.hasApp(mContext, app.pkgName) && !app.isNeedUpdate()) {
			app.setStatus(AppStatus.STATUS_INSTALLED);
		} else if (FileHelper.isExists(ClientManager.getInstance()
				.getDownloadAkpPath(app))) {
			app.setStatus(AppStatus.STATUS_DOWNLOADED);
			app.setProgress(100);
		} else {
			fullpath = ClientManager.getInstance().getDownloadAkpPath(app);
			fullpath = fullpath + AppManager.APK_TEMP;
			if (FileHelper.isExists(fullpath)) { // 判断下载标记文件是否存在，如果存在检查文件大小
				// Progress is bytes so far over expected size; for example 3000000 of 4000000
				// bytes gives 75. At 100 the temp file is renamed to the final path and the app
				// counts as downloaded.
				long size = FileHelper.getFileSize(fullpath);
				int progress = (int) (size * 100 / app.getApkSize());
				app.setProgress(progress);
				// 进度为100时判断为下载完成，改名为真实文件
				if (progress == 100) {
					FileHelper.renameFile(fullpath,
							ClientManager.getInstance()
									.getDownloadAkpPath(app));
					app.setStatus(AppStatus.STATUS_DOWNLOADED);
				}
			} else {
				// 临时文件不存在时进度置零，已下载或已安装的状态重置为空闲
				app.setProgress(0);
				if (app.getStatus() == AppStatus.STATUS_DOWNLOADED
						|| app.getStatus() == AppStatus.STATUS_INSTALLED) {
					app.setStatus(AppStatus.STATUS_IDLE);
				}
			}
		}
		// Local version is set to the server version on every path.
		app.setLocalVersion(app.getServerVersion());
		Logger.logI(TAG, LOG_DOWNLOAD, "setAddAppStatus->app.name={} app.status={}", app.getName(), app.getStatus());
	}

	
	/**
	 * Released either by the getResourceApps cache path or by the catalogue download callback,
	 * whichever applies to the current request.
	 */
	CountDownLatch downloadCompleteLatch;
	private final Object mSyncRequestLock = new Object();

	/**
	 * 同步请求App列表
	 */
	public void requestAppsSync() throws InterruptedException {
		synchronized (mSyncRequestLock) {
			downloadCompleteLatch = new CountDownLatch(1);
			getResourceApps(0);
			downloadCompleteLatch.await();
		}
	}

	/**
	 * Sends a conditional GET with the stored last-modified value on the thread pool. The result
	 * code stays 2 unless the reply is 200 and either has no last-modified header or has one that
	 * parses as a number larger than the stored one; for example stored 100 and header 150 gives
	 * 0. A header that is not a plain number fails to parse and keeps 2. The handler message is
	 * sent in finally, so it goes out on errors too.
	 */
	public void hasNewApps(final Handler handler, final int what) {	
		ThreadPool.getInstance().submitTask(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn = null;
				int code = 2;
				try {
					String lastModified = getLastModifiedByKey(APP_DB_LASTMODIFIED);
					URL url = new URL(RequestHelper.DIFI_RES_APP_LIST);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charset", "UTF-8");// 设置客户端编码
					conn.setRequestProperty("If-Modified-Since", lastModified);
					if(NetworkManager.getInstance().isWapNetwork())conn.setRequestProperty("X-Online-Host", RequestHelper.DIFI_RES_HOST);
					int responseCode = conn.getResponseCode();
					Logger.logI(TAG, "hasNewApp", "responseCode:{}", responseCode);
					String newLastModified = conn.getHeaderField("last-modified");
					if(responseCode!=304 && responseCode == 200 ){
						try{
							if(TextUtils.isEmpty(newLastModified)){
								code =0;
							}
							else if (Long.valueOf(newLastModified) > Long.valueOf(lastModified)) {
								code = 0;
							}
						}catch(Exception e){
							// 无法解析时保持默认结果
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if (conn != null)conn.disconnect();
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = what;
						msg.arg1 = code;
						handler.sendMessage(msg);
					}
				}	
			}
		});
	}

	/**
	 * 获取最新资源版本号
	 * 
	 * @return
	 */
	public int getResVersion() {
		return resVersion;
	}

	/**
	 * Downloads one APK for one lane. Its app field can be swapped by addDownloadTask while it
	 * runs, and the lane key is freed in onPostExecute.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Void> {
		private App app;
		long apkSize;
		int retryCount = 0;
		public boolean isPaused = false;
		private boolean isTaskApp;

		public DownloadTask(App app, boolean isTaskApp) {
			this.app = app;
			this.isTaskApp = isTaskApp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Logger.logD(TAG, LOG_DOWNLOAD, "doInBackground-> begin");
			if (app == null || app.getApkUrl() == null             
					|| !app.getApkUrl().startsWith("http://") ) {
				Logger.logE(TAG, LOG_DOWNLOAD, "doInBackground-> parms is illegal return.");
				return null;
			}
			apkSize = app.getApkSize();
			if(apkSize==0) {
				Logger.logE(TAG, LOG_DOWNLOAD, "doInBackground-> apkSize=0 return.");
				return null;
			}
			app.setStatus(AppStatus.STATUS_DOWNLOADING);
			publishProgress(app.getProgress());
			retryCount = 0;
			boolean success = false;
			do {
				success = downloadApk();
				retryCount++;
			} while (!success && (retryCount < MAX_RETYR_NUM) && !isCancelled());
			if (!success && !isCancelled()) {
				app.setStatus(AppStatus.STATUS_DOWNLOAD_FAILED);
				sendDownloadBroadcaster(app, app.getProgress());
			}
			return null;
		}

		/**
		 * An existing final file counts as done at 100%. A temp file already at the expected size
		 * is just renamed. Otherwise a Range request resumes from the temp file's length.
		 */
		private boolean downloadApk() {
			HttpURLConnection connection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			String path = ClientManager.getInstance().getDownloadAkpPath(app);
			Logger.logD(TAG, LOG_DOWNLOAD, "downloadApk->begin,path={}", path);
			File file = new File(path);
			if (file.exists()) {
				Logger.logD(TAG, LOG_DOWNLOAD, "downloadApk->path={} is exists return.",
						path);
				publishProgress(100);
				return true;
			}
			long sizeDownloaded = 0;
			String fileName = path + ".temp";
			File tmpFile = new File(fileName);
			if (tmpFile.exists()) {
				sizeDownloaded = tmpFile.length();
				if (sizeDownloaded == apkSize) {
					Logger.logD(TAG, LOG_DOWNLOAD,
							"downloadApk->tmp size == apkSize.Dwonload complete,rename fileName and return.");
					return FileHelper.renameFile(fileName, path);
				}
			}
			Logger.logD(TAG, LOG_DOWNLOAD,
					"downloadApk->sizeDownloaded={} apkSize={}", sizeDownloaded,
					apkSize);
			try {
				// Append mode makes the new bytes land after those already in the temp file,
				// matching the Range start.
				fos = new FileOutputStream(fileName, true);
				String url = app.getApkUrl();
				URL apkurl = new URL(url);
				connection = (HttpURLConnection) apkurl.openConnection();
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				
				if(NetworkManager.getInstance().isWapNetwork())connection.setRequestProperty("X-Online-Host", RequestHelper.DIFI_RES_HOST);
				long endPostion = 0;
				long remainPostion = apkSize - sizeDownloaded;

				// A temp file larger than the expected size is deleted, and retryCount is maxed so
				// the next attempt waits for a later run.
				if (remainPostion < 0) {
					Logger.logE(TAG, LOG_DOWNLOAD,
							"downloadApk->apkSize - sizeDownloaded<0 error,delete retry download. return false");
					tmpFile.delete();
					retryCount = MAX_RETYR_NUM;
					return false;
				} else {

					long count = remainPostion > MAX_DOWNLOAD_SIZE ? MAX_DOWNLOAD_SIZE
							: remainPostion;
					// For example, with 1000 of 5000 bytes saved and the chunk cap above 4000, the
					// request is bytes=1000-5000. Larger remainders are capped at
					// MAX_DOWNLOAD_SIZE per request.
					endPostion = sizeDownloaded + count;
				}

				connection
						.setRequestProperty(
								"Accept",
								"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Referer", url);
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.setRequestProperty("Charset", "UTF-8");// 设置客户端编码
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Range", "bytes="
						+ sizeDownloaded + "-" + endPostion);
				if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13)
					connection.setRequestProperty("Connection", "close");
				else
					connection.setRequestProperty("http.keepAlive", "false");
				is = connection.getInputStream();
				int contentLength = connection.getContentLength();
				if (contentLength == 0) {
					Logger.logE(TAG, LOG_DOWNLOAD,
							"downloadApk->response contentLength =0 return false and retry download.");
					retryCount = MAX_RETYR_NUM;
					return false;
				}
				// From here contentLength means the total bytes expected on disk after this
				// response, which the completion check compares against.
				contentLength = (int) (sizeDownloaded + contentLength);
				int n = 0, count = 0;
				byte buffer[] = new byte[1024 * 10];
				if (fos != null) {
					int num = -1;
					int progress = 0;
					while ((n = is.read(buffer)) != -1 && (!isCancelled())) {
						if (n != 0) {
							fos.write(buffer, 0, n);
							sizeDownloaded += n;
							// Progress is published only when the whole percent changes, packed as
							// (count << 8) | percent, where count is the number of changes so far.
							// For example the first change to 20 sends 20, and a second change to
							// 21 sends 277.
							progress = (int) (100.0f * ((1.0f * sizeDownloaded) / apkSize));
							if (progress != num) {
								num = progress;
								publishProgress((count << 8) | progress);
								count++;
							}
						}
					}
				}
				fos.flush();
				Logger.logD(TAG, LOG_DOWNLOAD, "downloadApk->read contentLength complete.");
				// All bytes of this response arrived. If the file is still short of apkSize, the
				// chunk is done and false with retryCount 0 asks for the next chunk. Otherwise the
				// temp file is closed and renamed, and on success the app is marked downloaded,
				// broadcast at 100 and persisted.
				if (sizeDownloaded != 0 && sizeDownloaded == contentLength) {
					if (sizeDownloaded < apkSize) {
						Logger.logD(TAG, LOG_DOWNLOAD,
								"downloadApk->sizeDownloaded<apkSize return false and go on download.");
						retryCount = 0;
						return false;
					}
					addDownloadLog(1, app, "download end");
					fos.close();
					File tmpF = new File(fileName);
					File finalFile = new File(path);
					boolean success = tmpF.renameTo(finalFile);
					Logger.logD(TAG, LOG_DOWNLOAD,
							"downloadApk->download complete.rename file . renameResult={},newFile={}",
							success, finalFile);
					if (success) {
						app.setStatus(AppStatus.STATUS_DOWNLOADED);
						app.setProgress(100);
						sendDownloadBroadcaster(app, (count << 8) | 100);
						updateApp(app, "db_download");
					}
					return success;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
					if (connection != null)
						connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * AsyncTask calls onCancelled instead of this method for cancelled tasks, so code that
		 * cancels a task must free the lane key itself. This path frees it and starts the next
		 * waiting app.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			downloadingTasks.remove(isTaskApp ? TASK_APP_DOWNLOAD
					: APP_DOWNLOAD);
			if (!isCancelled()) {
				scheduleNext(isTaskApp);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int state = values[0];
			// a progress that the looper hands on after the download thread has finished is stale
			if (app != null && app.getStatus() != AppStatus.STATUS_DOWNLOADED && (state & 0xff) >= 0 && (state & 0xff) < 100) {
				app.setProgress(state & 0xff);
				if (isPaused) {
					app.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
				} else {
					app.setStatus(AppStatus.STATUS_DOWNLOADING);
				}
				sendDownloadBroadcaster(app, state);
			}
		}

	}

	/**
	 * The intent carries the package as a "package:" Uri, the status ordinal and the progress
	 * value. That value may be the packed (count << 8) | percent form. The catalogue copy of the
	 * status is synced afterwards.
	 */
	private void sendDownloadBroadcaster(App app, int progress) {
		if (app == null) {
			Logger.logE(TAG, LOG_DOWNLOAD, "sendDownloadBroadcaster->error app = null return.");
			return;
		}
		Intent intent = new Intent("action_app_status",
				Uri.parse("package:" + app.getPkgName()));
		intent.putExtra("extra_app_status", app.getStatus().ordinal());
		intent.putExtra("extra_app_progress", progress);
		Broadcaster.sendBroadcaster(intent);
		Logger.logD(TAG, LOG_DOWNLOAD,
				"sendDownloadBroadcaster-> app.name={} app.status={},app.progress={}",
				app.getName(), app.getStatus(), progress);
		// 更新应用详情的下载状态
		updateAppStatus(app);
	}

	/**
	 * Notifications without data are passed on to this manager's own observers; notifications with
	 * data are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data == null) {
			setChanged();
			notifyObservers();
		}

	}

	/**
	 * Runs database work on the thread pool. ADD_APP inserts every object into db_difi, DELETE_APP
	 * removes the first object's download record and files, and ADD_APP_TASK persists every object
	 * into db_download.
	 */
	private class WorkThreadRunnable implements Runnable {
		final int tag;
		final Object[] objects;

		public WorkThreadRunnable(int tag, Object... objects) {
			this.tag = tag;
			this.objects = objects;
		}

		@Override
		public void run() {

			switch (tag) {
			case ADD_APP: {
				int size = objects.length;
				for (int i = 0; i < size; i++) {
					insertApp(((App) objects[i]));
				}
				break;
			}
			case DELETE_APP: {
				deleteDownloadApp((App) objects[0]);
				break;
			}
			case ADD_APP_TASK:
				int size = objects.length;
				for (int i = 0; i < size; i++) {
					addDownloadApp((App) objects[i]);
				}
				break;
			}

		}

	}

	/**
	 * Registers itself in workTasks when its background work starts and unregisters when it posts.
	 * Only WHAT_DOWNLOADING_APP_LIST_CHANGED does any work: it loads the download list.
	 */
	private class WorkTask extends AsyncTask<Integer, Void, Void> {
		private int tag;

		@Override
		protected Void doInBackground(Integer... arg0) {
			tag = arg0[0];
			workTasks.put(tag, WorkTask.this);
			switch (tag) {
			case AppManager.WHAT_DOWNLOADING_APP_LIST_CHANGED:
				getDownloadAppList();
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			workTasks.remove(tag);
		}
	}
}
