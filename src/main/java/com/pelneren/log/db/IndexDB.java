/*
 * Stores one index record per log key in a SQLite table: the key, a file name and a line number.
 * The constructor opens the database through IndexDBOpenHelper using names from ConfigManager. If
 * opening throws, db stays null and every public method does nothing or returns its failure value.
 * Every value passes through the filter built from the config's encryption flag on the way in, and
 * readData hands the same filter to LogIndexResource to read rows back. After close the object
 * behaves as if opening had failed.
 */
package com.pelneren.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.log.data.LogIndexResource;
import com.pelneren.wrapper.DBValueFilterEncryptWrapper;

public class IndexDB {

	private LogManagerConfig mConfig;
	private ConfigManager mCfgMgr;

	private SQLiteDatabase db = null;
	private IndexDBOpenHelper mDBHelper = null;

	private String mTableName = null;
	private DBValueFilterEncryptWrapper mValFilter;

	/**
	 * Returns -1 when there is no database or the key is null, otherwise the number of deleted
	 * rows, which is 0 when nothing matched.
	 */
	private int deleteDataByKey(String key) {
		int ret = -1;
		if (db == null || key == null)
			return ret;
		String where = IndexDBOpenHelper.LOG_KEY + "=?";
		// The key is filtered the same way writeData stores it, so the comparison is made against
		// the stored form.
		String[] whereValue = { mValFilter.inString(key) };
		ret = db.delete(mTableName, where, whereValue);
		return ret;
	}

	/**
	 * True when at least one row has this key; false whenever the database is closed or was never
	 * opened.
	 */
	private boolean isHaveData(String key) {
		if (db != null) {
			String sql = "select * from " + mTableName + " where "
					+ IndexDBOpenHelper.LOG_KEY + "=?";
			String[] selectionArgs = { String.valueOf(mValFilter.inString(key)) };
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			try {
				if (cursor.getCount() > 0) {
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	public void writeData(LogIndexResource logData) {
		if (logData == null) {
			mConfig.mTracer.fmtE("[IndexDB] write db data fail", "data is null");
			return;
		}
		if (db != null) {
			// The key column is the primary key, so an existing row is removed first and the
			// insert then acts as a replace.
			boolean isHaved = isHaveData(logData.key);
			if (isHaved) {
				if (deleteDataByKey(logData.key) == -1) {
					mConfig.mTracer.fmtE("[IndexDB] write db data fail", "delete old data fail");
					return;
				}
			}
			ContentValues cv = new ContentValues();
			cv.put(IndexDBOpenHelper.LOG_KEY, mValFilter.inString(logData.key));
			cv.put(IndexDBOpenHelper.LOG_FILE_NAME, mValFilter.inString(logData.fileName));
			cv.put(IndexDBOpenHelper.LOG_LINE_NUM, mValFilter.inInt(logData.lineNum));
			if(-1 == db.insert(mTableName,null, cv)){
				mConfig.mTracer.fmtE("[IndexDB] write db data fail", "insert data fail");
			}
		}
	}

	/**
	 * Returns null when there is no database or no row for the key; otherwise fills a new
	 * LogIndexResource from the first matching row, decoding through the same filter.
	 */
	public LogIndexResource readData(String key) {
		LogIndexResource ret = null;
		if (db != null) {
			String sql = "select * from " + mTableName + " where "
					+ IndexDBOpenHelper.LOG_KEY + "=?";
			String[] selectionArgs = { String.valueOf(mValFilter.inString(key)) };
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ret = new LogIndexResource();
					cursor.moveToFirst();
					ret.buildByCoursor(cursor, mValFilter);
				}
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Removes every row whose file name matches, whatever its key.
	 */
	public void deleteDataByFileName(String fileName){
		if (db == null || fileName == null)
			return ;
		String where = IndexDBOpenHelper.LOG_FILE_NAME + "=?";
		String[] whereValue = { mValFilter.inString(fileName) };
		db.delete(mTableName, where, whereValue);
	}
	
	/**
	 * Renames the file in every matching row; returns -1 if the database or either name is
	 * missing, else the number of rows changed.
	 */
	public int modifyDataOfFileName(String oldName , String newName){
		int res = -1;
		if (db != null && oldName != null && newName !=null) {
			ContentValues values = new ContentValues();
			values.put(IndexDBOpenHelper.LOG_FILE_NAME, mValFilter.inString(newName));
			String where = IndexDBOpenHelper.LOG_FILE_NAME + "=?";
			String[] whereValue = { mValFilter.inString(oldName) };
			res = db.update(mTableName, values, where, whereValue);
		}
		return res;
	}
	/**
	 * Setting db to null makes later calls no-ops and keeps a second close from closing the
	 * database again.
	 */
	public void close() {
		if (db != null) {
			db.close();
			mDBHelper.close();
			db = null;
		}
	}

	public IndexDB(Context context,LogManagerConfig cfg,ConfigManager cfgMgr) {
		mConfig= cfg;
		mCfgMgr = cfgMgr;
		mValFilter= new DBValueFilterEncryptWrapper(mConfig.mEnableDataEnCrypt);
		
		try {
			mTableName= mCfgMgr.getIndexTableName();
			mDBHelper = new IndexDBOpenHelper(context, mCfgMgr.getIndexDBName(), mTableName);
			db = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			mConfig.mTracer.fmtE("logMgr GetDB Exception", e.getMessage());
		}
	}
	
}
