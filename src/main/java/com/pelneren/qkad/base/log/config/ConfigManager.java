/*
 * Supplies the database, table and shared-preferences names used by the log store, choosing names
 * prefixed with mFileNamePrefix when mEnableDataEnCrypt is on and fixed names otherwise. It also
 * persists the last submit time in those preferences through a SharedPrefsWrapper that the
 * constructor opens once, passing the same encryption flag.
 */
package com.pelneren.qkad.base.log.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.util.FormatHelper;
import com.pelneren.qkad.base.wrapper.SharedPrefsWrapper;

public class ConfigManager {
	
	public String getTempDBName() {
		if (mConfig.mEnableDataEnCrypt) {
			return mConfig.mFileNamePrefix + "_" + LOG_TEMP_DB_ENCODE;
		}
		return LOG_TEMP_DB;
	}
	
	/**
	 * The mTempDbTable override applies only when encryption is off; with encryption on, the
	 * prefixed name always wins.
	 */
	public String getTempTableName() {
		if (mConfig.mEnableDataEnCrypt) {
			return mConfig.mFileNamePrefix + "_" + LOG_TEMP_TABLE_ENCODE;
		}
		if (mConfig.mTempDbTable != null) {
			return mConfig.mTempDbTable;
		}
		return LOG_TEMP_TABLE;
	}
	private static final String LOG_INDEX_DB = "log_index_db";
	private static final String LOG_INDEX_TABLE = "log_index_table";

	private static final String LOG_TEMP_DB = "log_temp_db";
	private static final String LOG_TEMP_TABLE = "log_temp_table";
	
	private static final String LOG_PREFS = "log_prefs";
	
	private static final  String LAST_SUBMIT_TIME = "last_submit_time";
	
	private static final String LOG_INDEX_TABLE_ENCODE =  "z1_table";
	private static final String LOG_INDEX_DB_ENCODE =  "z1_db";

	private static final  String LOG_TEMP_TABLE_ENCODE =  "z2_table";
	private static final  String LOG_TEMP_DB_ENCODE =  "z2_db";
	
	private static final String LOG_PREFS_ENCODE = "z1_prefs";

	/**
	 * Separator used when joining log lines into submit files and when locating single lines
	 * inside them.
	 */
	public final static  String LOG_LINE_END =  "\n";
	public final static  int PROTOCOL_VERSION_HEAD_SIZE = 10;
	
	private LogManagerConfig mConfig;
	private SharedPrefsWrapper mSharedPrefs;
	
	/**
	 * mConfig must be assigned before getPrefsName runs, since the preference file name is derived
	 * from it.
	 */
	public ConfigManager(Context context, LogManagerConfig config) {
		mConfig = config;
		mSharedPrefs  = new SharedPrefsWrapper(context, getPrefsName(), Context.MODE_PRIVATE, mConfig.mEnableDataEnCrypt);
	}

	public String getIndexDBName(){
		
		if(mConfig.mEnableDataEnCrypt){
			return mConfig.mFileNamePrefix+"_"+LOG_INDEX_DB_ENCODE;
		}
		return LOG_INDEX_DB;
	}
	
	public String getIndexTableName(){
		if(mConfig.mEnableDataEnCrypt){
			return mConfig.mFileNamePrefix+"_"+LOG_INDEX_TABLE_ENCODE;
		}
		return LOG_INDEX_TABLE;
	}
	
	/**
	 * Returns 0 when no submit time has been stored yet, for example on first run.
	 */
	public long getLastSubmitTime(){
		long lastSubmitTime = mSharedPrefs.getLong(LAST_SUBMIT_TIME, 0L);
		mConfig.mTracer.fmtI("getLastSubmitTime", FormatHelper.msToDateStr(lastSubmitTime));
		return lastSubmitTime;
		
	}
	
	public void setLastSubmitTime(long time){
		SharedPreferences.Editor sharedPreEditor = mSharedPrefs.edit();
		sharedPreEditor.putLong(LAST_SUBMIT_TIME, time);
		
		mConfig.mTracer.fmtI("setLastSubmitTime", FormatHelper.msToDateStr(time));
		// commit writes synchronously, so the new time is stored by the time this method returns.
		sharedPreEditor.commit();
	}
	private String getPrefsName() {
		if (mConfig.mEnableDataEnCrypt) {
			return mConfig.mFileNamePrefix + "_" + LOG_PREFS_ENCODE;
		}
		return LOG_PREFS;
	}
}
