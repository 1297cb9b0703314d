/*
 * Keeps one process-wide registry of database managers keyed by database name. getDBManager
 * returns a cached manager or builds one through a per-database factory, which registers DAO
 * entity classes and then opens the manager before putting it in the map. closeDB closes either
 * every cached manager or one of them and drops it from the map, so the next request for that name
 * builds a fresh one. Loading the class also tries to load two native libraries.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;

import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.AcceptedSTask;
import com.pelneren.qkmedia.data.AcceptingSTask;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppInfo;
import com.pelneren.qkmedia.data.CollectShop;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.HistoryCity;
import com.pelneren.qkmedia.data.Notice;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.data.VideoCollocation;
import com.pelneren.qkmedia.data.VideoHistory;
import com.pelneren.qkmedia.util.UtilHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataManager {
	/**
	 * Keys accepted by getDBManager; only the names with a factory branch there (difi, download,
	 * video history, video favorite, notice) produce a manager, and any other name returns null.
	 */
	public static final String DB_NAME_DIFI = "db_difi";
	public static final String DB_NAME_DOWNLOAD = "db_download";
	public static final String DB_NAME_VIDEO_HISTORY = "db_video_history";
	public static final String DB_NAME_VIDEO_FAVORITE = "db_video_favorite";
	public static final String DB_NAME_NOTICE="notice.db"; 
	public static final String DB_NAME_WEB_GAME="db_web_game";
	public static final String DB_NAME_APPS="apps";
	public static final String DB_NAME_ACOUNT="db_acount";

	public static final int DB_VERSION_1_0_7 = 4;
	public static final int DB_VERSION_NEW_2_0_0 = 5;
	
	static {
		// Both library loads are wrapped so that class loading never fails on them; if the first
		// load throws, the second is not attempted.
		try {
			System.loadLibrary("encode");
			System.loadLibrary("encode2");
		} catch (Exception e) {
		} catch (UnsatisfiedLinkError e) {
		}
	}
	
	/**
	 * @Description: 数据库版本号控制
	 */
	public static final int DB_VERSION_2_0_0=4;
	public static final String DB_NAME_VIDEO="db_video";
	
	/**
	 * Every factory below passes this value, currently 5.
	 */
	public static final int DB_VERSION=DB_VERSION_NEW_2_0_0;
	static DataManager instance;
	/**
	 * Cache of built managers, filled only by the create methods and emptied by closeDB.
	 */
	HashMap<String, DBManager> mDBManagers = new HashMap<String, DBManager>();
	public Context mContext = null;
	boolean isInit = false;
	private static final String TAG="DataManager";

	private DataManager(Context context) {

		mContext = context;

		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
				"DataManager->init begin time={}",
				UtilHelper.currentTimeString());
	}

	public static DataManager getInstance() {
		// Logs a timestamp at the start and end of every call, not only on the call that creates
		// the instance.
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
				"getInstance->begin time={}", UtilHelper.currentTimeString());
		if (instance == null) {
			synchronized (DataManager.class) {
				if (instance == null) {
					instance = new DataManager(MyApplication.getInstans());
				}
			}
		}
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
				"getInstance->end time={}", UtilHelper.currentTimeString());
		return instance;
	}

	/**
	 * A cache hit returns at once. A miss dispatches on the name; an unknown name returns null
	 * without caching anything, and a factory exception is logged and also returns null, so the
	 * next call retries.
	 */
	public DBManager getDBManager(String name) {
		
		DBManager dbManager = mDBManagers.get(name);
		if (dbManager == null) {
			try {
				if (name.equals(DB_NAME_DIFI)) {
					dbManager = createDifiDb();
				} else if (name.equals(DB_NAME_DOWNLOAD)) {
					dbManager = createDownloadDb();
				} else if (name.equals(DB_NAME_VIDEO_HISTORY)) {
					dbManager = createVideoHistoryDb();
				} else if (name.equals(DB_NAME_VIDEO_FAVORITE)) {
					dbManager = createVideoFavorite();
				}else if(name.equals(DB_NAME_NOTICE)){
					dbManager = createNoticeDb();
				}else if (name.equals(DB_NAME_VIDEO_FAVORITE)) {
					dbManager = createDbFavoriteDb();
				}
			} catch (Exception e) {
				Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, 
						"getDBManager->exception={}",e==null?"Null":e.getStackTrace());
				if(e!=null){
					e.printStackTrace();
				}
				dbManager = null;
			}
		}
		return dbManager;
	}

	private DBManager createDbFavoriteDb() {
		DBManager dbManager = DBManager.create(mContext, DB_NAME_VIDEO_FAVORITE,
				DB_VERSION);
		dbManager.createDao(Video.class);
		dbManager.createDao(VideoCollocation.class);
		
		mDBManagers.put(DB_NAME_VIDEO_FAVORITE, dbManager);
		return dbManager;
	}

	private DBManager createDifiDb() {
		DBManager dbManager = DBManager.create(mContext, DB_NAME_DIFI,
				DB_VERSION);
		// The DAO classes are registered before open is called.
		dbManager.createDao(App.class);
		dbManager.createDao(AcceptingSTask.class);
		dbManager.createDao(AcceptedSTask.class);
		dbManager.createDao(CollectShop.class);
		dbManager.createDao(HistoryCity.class);
		dbManager.open();
		mDBManagers.put(DB_NAME_DIFI, dbManager);
		return dbManager;
	}

	private DBManager createDownloadDb() {
		DBManager dbManager = DBManager.create(mContext, DB_NAME_DOWNLOAD,
				DB_VERSION,null,false);
		dbManager.createDao(App.class);
		dbManager.createDao(AppInfo.class);
		dbManager.open();
		mDBManagers.put(DB_NAME_DOWNLOAD, dbManager);
		return dbManager;
	}
	private DBManager createNoticeDb(){	
		
		DBManager dbManager = DBManager.create(mContext, DB_NAME_NOTICE,DB_VERSION);
		dbManager.createDao(Notice.class);
		dbManager.open();
		mDBManagers.put(DB_NAME_NOTICE, dbManager);
		return dbManager;
	}
	private DBManager createVideoFavorite() {
		DBManager dbManager = DBManager.create(mContext,
				DB_NAME_VIDEO_FAVORITE, DB_VERSION);
		dbManager.createDao(Video.class);
		dbManager.createDao(VideoCollocation.class);
		dbManager.open();
		mDBManagers.put(DB_NAME_VIDEO_FAVORITE, dbManager);
		return dbManager;
	}

	private DBManager createVideoHistoryDb() {
		DBManager dbManager = DBManager.create(mContext,
				DB_NAME_VIDEO_HISTORY, DB_VERSION);
		dbManager.createDao(Video.class);
		dbManager.createDao(VideoCollocation.class);
		dbManager.createDao(VideoHistory.class);
		dbManager.open();
		mDBManagers.put(DB_NAME_VIDEO_HISTORY, dbManager);
		return dbManager;
	}

	/**
	 * Closes each cached manager and then clears the map, so later getDBManager calls build new
	 * ones.
	 */
	public void closeDB() {
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "closeDB->");
		Set<Map.Entry<String, DBManager>> entrySet = mDBManagers.entrySet();
		if (entrySet != null && entrySet.size() > 0) {
			for (Map.Entry<String, DBManager> entry : entrySet) {
				DBManager value = entry.getValue();
				value.close();
			}
		}
		mDBManagers.clear();
	}

	public void closeDB(String dbName) {
		DBManager manager = mDBManagers.get(dbName);
		if (manager != null) {
			// The entry is removed before close, so no later lookup can return this closed
			// manager; a name that is not cached is only logged.
			mDBManagers.remove(dbName);
			manager.close();
		} else {
			Logger.logI(TAG, "log_lifecycle_time", 
					"closeDB->have closed.dbName={}", dbName);
		}
	}
}
