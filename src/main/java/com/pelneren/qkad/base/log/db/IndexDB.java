/*
 * Keeps one index row per key in a SQLite table, mapping each key to a file name and a line
 * number. The constructor opens the database through IndexDBOpenHelper, using names from
 * ConfigManager. If opening fails, db stays null and every public method returns early, giving no
 * effect, null or -1. Each stored or queried value first passes through mValFilter.inString, so
 * lookups compare values in their stored form. readData hands the filter to the resource so it can
 * read the values back. close should be the last call, since it nulls db.
 */
package com.pelneren.qkad.base.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.log.config.ConfigManager;
import com.pelneren.qkad.base.log.data.LogIndexResource;
import com.pelneren.qkad.base.wrapper.DBValueFilterEncryptWrapper;

public class IndexDB {
    
	private IndexDBOpenHelper mDBHelper = null;
	private SQLiteDatabase db = null;
	private LogManagerConfig mConfig = null;
	private ConfigManager mCfgMgr =null;
	private String mTableName = null;
	/**
	 * Built from mEnableDataEnCrypt and applied to every key, file name and line number before
	 * they reach the table.
	 */
	private DBValueFilterEncryptWrapper mValFilter = null;
	
	public void close(){
		if (db != null) {
			db.close();
			mDBHelper.close();
			// Nulling db turns every later call into a no-op, and a second close does nothing.
			db = null;
		}
	}
	
	/**
	 * Returns -1 only when key or db is null; otherwise it returns the number of rows deleted,
	 * which may be 0.
	 */
	private int deleteDataByKey(String key){
		int ret = -1;
		if (key == null || db == null) {
			return ret;
		}
		String[] params = new String[1];
		params[0] = mValFilter.inString(key);
		ret = db.delete(mTableName, "key=?", params);
		return ret;
	}
	
	private boolean isHaveData(String key){
		boolean ret = false;
		if (db == null) {
			return ret;
		}
		String sql = "select * from "+mTableName+" where key=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(mValFilter.inString(key))});
		if (cursor.getCount() > 0) {
			ret = true;
		}
		cursor.close();
		
		return ret;
	}

	public void writeData(LogIndexResource resData) {
		if (resData == null) {
			mConfig.mTracer.fmtE("[IndexDB] write db data fail",
					"data is null");
			return;
		}
		
		if (db == null) {
			return;
		}
		
		// Replaces by delete then insert: an existing row for the key is removed first, so the
		// insert does not clash with the primary key on key.
		boolean isHaveData = isHaveData(resData.key);
		if (isHaveData) {
			// Only -1 aborts; a delete that removed zero rows still goes on to the insert.
			if (deleteDataByKey(resData.key) == -1) {
				mConfig.mTracer.fmtE("[IndexDB] write db data fail",
						"delete old data fail");
				return;
			}
		}

		ContentValues values = new ContentValues();
		values.put("key", mValFilter.inString(resData.key));
		values.put("file_name", mValFilter.inString(resData.fileName));
		values.put("line_num", mValFilter.inInt(resData.lineNum));
		// insert returns the new row id, or -1 on failure; a failure is only logged and the caller
		// is not told.
		long lineNum = db.insert(mTableName, null, values);
		if (lineNum == -1) {
			mConfig.mTracer.fmtE("[IndexDB] write db data fail",
					"insert data fail");
		}
	}

	public LogIndexResource readData(String key) {
		
		if (db == null) {
			return null;
		}

		LogIndexResource dbData = null;
		String sql = "select * from " + mTableName+" where key=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(mValFilter.inString(key))});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				dbData = new LogIndexResource();
				// Only the first matching row is read; the cursor must be positioned before
				// buildByCoursor reads its columns.
				cursor.moveToFirst();
				dbData.buildByCoursor(cursor, mValFilter);
			}
			 
			cursor.close();
		}

		return dbData;
	}

	public void deleteDataByFileName(String fileName) {

		if (db == null || fileName == null) {
			return;
		}
		String[] params = new String[1];
		params[0] = mValFilter.inString(fileName);
		// Removes every index row pointing at the file; the count of deleted rows is dropped.
		db.delete(mTableName, "file_name=?", params);
 
	}

	/**
	 * Repoints every row from oldFile to newFile and returns the count changed; for example, three
	 * keys indexed in a renamed file give 3. Returns -1 when the database is not open.
	 */
	public int modifyDataOfFileName(String oldFile, String newFile) {
		int ret = -1;
		if (db == null || oldFile == null || oldFile == null) {
			return ret;
		}
		ContentValues values = new ContentValues();
		values.put("file_name", mValFilter.inString(newFile));
		String[] params = new String[1];
		params[0] = mValFilter.inString(oldFile);
		ret = db.update(mTableName, values, "file_name=?", params);
		
		return ret;
	}

	@SuppressWarnings("deprecation")
	public IndexDB(Context context, LogManagerConfig config, ConfigManager cfgMgr) {
		mConfig = config;
		mCfgMgr = cfgMgr;
		mValFilter = new DBValueFilterEncryptWrapper(mConfig.mEnableDataEnCrypt);
		try {
			mTableName = mCfgMgr.getIndexTableName();
			mDBHelper = new IndexDBOpenHelper(context, mCfgMgr.getIndexDBName(), 
					mTableName);
			// getWritableDatabase creates the file and runs onCreate on first use; any exception
			// here leaves db null.
			db = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			mConfig.mTracer.fmtE("logMgr GetDB Exception", e.getMessage());
		}
	}
}
