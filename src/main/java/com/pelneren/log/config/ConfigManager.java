/*
 * Derives the names of the log databases, tables and preferences store, and stores the last submit
 * time. Every name depends on the encryption flag in LogManagerConfig. With the flag set, a name
 * is the file-name prefix, an underscore and a fixed encoded suffix. Without it, a fixed plain
 * name is used. The preferences wrapper is opened once in the constructor under the name chosen
 * this way, and the submit-time getter and setter both read or write through it and report the
 * value to the configured tracer.
 */
package com.pelneren.log.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneren.log.LogManagerConfig;
import com.pelneren.util.MyLogger;
import com.pelneren.wrapper.SharedPrefsWrapper;

public class ConfigManager {
	private static final String LAST_SUBMIT_TIME = "last_submit_time";
	private static final String LOG_INDEX_DB = "log_index_db";
	private static final String LOG_INDEX_DB_ENCODE = "z1_db";
	private static final String LOG_INDEX_TABLE = "log_index_table";
	private static final String LOG_INDEX_TABLE_ENCODE = "z1_table";
	public static final String LOG_LINE_END = "\n";
	private static final String LOG_PREFS = "log_prefs";
	private static final String LOG_PREFS_ENCODE = "z1_prefs";
	private static final String LOG_TEMP_DB = "log_temp_db";
	private static final String LOG_TEMP_DB_ENCODE = "z2_db";
	private static final String LOG_TEMP_TABLE = "log_temp_table";
	private static final String LOG_TEMP_TABLE_ENCODE = "z2_table";
	public static final int PROTOCOL_VERSION_HEAD_SIZE = 10;
	private LogManagerConfig mConfig;
	private SharedPrefsWrapper mSharedPrefs;

	/**
	 * A configured temp table name is honoured only when encryption is off; with encryption on,
	 * mTempDbTable is ignored.
	 */
	public String getTempTableName() {
		if (mConfig.mEnableDataEnCrypt)
			return mConfig.mFileNamePrefix + "_" + LOG_TEMP_TABLE_ENCODE;
		if (mConfig.mTempDbTable == null)
			return LOG_TEMP_TABLE;
		return mConfig.mTempDbTable;
	}

	public ConfigManager(Context paramContext, LogManagerConfig paramConfig) {
		this.mConfig = paramConfig;
		// mConfig must be assigned before this line, because getPrefsName reads it to choose the
		// store name.
		this.mSharedPrefs = new SharedPrefsWrapper(paramContext, getPrefsName(), 0, this.mConfig.mEnableDataEnCrypt);
	}

	private String getPrefsName() {
		if (mConfig.mEnableDataEnCrypt)
			return mConfig.mFileNamePrefix + "_" + LOG_PREFS_ENCODE;
		return LOG_PREFS;
	}

	public String getIndexDBName() {
		if (this.mConfig.mEnableDataEnCrypt)
			return this.mConfig.mFileNamePrefix + "_" + LOG_INDEX_DB_ENCODE;
		return LOG_INDEX_DB;
	}

	public String getIndexTableName() {
		if (this.mConfig.mEnableDataEnCrypt)
			return this.mConfig.mFileNamePrefix + "_" + LOG_INDEX_TABLE_ENCODE;
		return LOG_INDEX_TABLE;
	}

	/**
	 * 获取最后提交时间
	 */
	public long getLastSubmitTime() {
		// Returns 0 when no submit time has been stored yet.
		long l = this.mSharedPrefs.getLong(LAST_SUBMIT_TIME, 0L);
		this.mConfig.mTracer.fmtI("getLastSubmitTime", MyLogger.convertTimeMillis(l));
		return l;
	}

	public String getTempDBName() {
		if (this.mConfig.mEnableDataEnCrypt)
			return this.mConfig.mFileNamePrefix + "_" + LOG_TEMP_DB_ENCODE;
		return LOG_TEMP_DB;
	}

	public void setLastSubmitTime(long paramLong) {
		SharedPreferences.Editor editor = this.mSharedPrefs.edit();
		editor.putLong(LAST_SUBMIT_TIME, paramLong);
		this.mConfig.mTracer.fmtI("setLastSubmitTime", MyLogger.convertTimeMillis(paramLong));
		// commit writes synchronously, so the time is persisted before this method returns.
		editor.commit();
	}
}
