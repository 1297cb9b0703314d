/*
 * Stores temporary log lines in a two-column SQLite table holding a row-number key and the log
 * text, both passed through mValFilter on the way in and out. writeLog numbers each new row with
 * the current row count from getTempLogCount, which also recreates the table if it is missing.
 * Rows are read back either all at once or by cursor position, and clearLogs empties the table.
 * When the database did not open, getTempLogCount, clearLogs and the read and update methods
 * return early.
 */
package com.pelneren.qkad.base.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.log.config.ConfigManager;
import com.pelneren.qkad.base.wrapper.DBValueFilterEncryptWrapper;

import java.util.ArrayList;
import java.util.List;

public class TempLogDB {

	private TempLogDBOpenHelper mDBHelper = null;
	private SQLiteDatabase db = null;
	private LogManagerConfig mConfig = null;
	private ConfigManager mCfgMgr = null;
	private DBValueFilterEncryptWrapper mValFilter = null;

	public void close() {
		if (db != null) {
			db.close();
			mDBHelper.close();
			db = null;
		}
	}

	public int getTempLogCount(){
		int size = 0;
		if (db == null) {
			return size ;
		}
		//保证至少是存在Temp表
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + mCfgMgr.getTempTableName() + " (" + 
		TempLogDBOpenHelper.LINE_NUM + " PRIMARY KEY," +
		TempLogDBOpenHelper.LOG_DATA + " NTEXT" +
		")");
		
		String sql = "select count(*) from " + mCfgMgr.getTempTableName();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			// count(*) yields exactly one row, so column 0 of the first row holds the total.
			cur.moveToFirst();
			long count = cur.getLong(0);
			cur.close();
			size = (int)count;
		}
		return size;
		
	}

	public boolean writeLog(String log) {
		boolean ret = false;
		if (log == null) {
			mConfig.mTracer.fmtE("[TempLogDB] write temp log to db fail",
					"data is null");
			return ret;
		}
		
		if (mDBHelper == null) {
			return ret;
		}
		
		
		try {	
			int size = getTempLogCount();
			// The key is the row count before insertion: with 3 rows the new line gets key "3", so
			// keys follow insertion order from 0.
			String lineNum = ""+size;
			ContentValues values = new ContentValues();
			values.put(TempLogDBOpenHelper.LINE_NUM, mValFilter.inString(lineNum));
			values.put(TempLogDBOpenHelper.LOG_DATA, mValFilter.inString(log));
			long lineId = db.insert(mCfgMgr.getTempTableName(), null, values);
			// -1 from insert means failure; any other value is the new row id.
			ret = lineId == -1 ? false : true;
		} catch (Exception e) {
			mConfig.mTracer.fmtE("save temp log exception", e.getMessage());
			e.printStackTrace();
		}
		
		return ret;
	}

	public void clearLogs() {
		if (db == null) {
			return;
		}
		// Deletes all rows but keeps the table, so the next writeLog starts numbering at 0 again.
		String sql = "delete from " + mCfgMgr.getTempTableName();
		
		db.execSQL(sql);
	}

	/**
	 * Returns null when there is no helper or database. Otherwise it returns a list, which is empty when the
	 * table has no rows, in query order.
	 */
	public List<String> readAllLogs() {
		List<String> logList = null;
		if (mDBHelper == null || db == null) {
			return logList;
		}
		String sql = "select * from " + mCfgMgr.getTempTableName();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			logList = new ArrayList<String>();
			while (cur.moveToNext()) {
				String log = cur.getString(cur
						.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
				// Each value is decoded with outString, the counterpart of the inString used in
				// writeLog.
				logList.add(mValFilter.outString(log));
			}

			cur.close();
			
		}

		return logList;
	}
	
	/**
	 * Returns the decoded log at zero-based position where in query order, or null when db is
	 * closed or where is out of range, since moveToPosition then returns false.
	 */
	public String readPointRowLog(int where){
		String log = null;

		if (mDBHelper == null || db == null) {
			return log;
		}
		String sql = "select * from " + mCfgMgr.getTempTableName();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			if (cur.moveToPosition(where)) {
				log = cur.getString(cur
						.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
				log = mValFilter.outString(log);
			}

			cur.close();
		}

		return log ;
	}
	
	/**
	 * Finds the row by position, then updates by matching its log text rather than its key, so
	 * every row holding the same stored text is rewritten.
	 */
	public void updataPointRowLog(int where, String log){
		String oldlog = null;
		if (mDBHelper == null || db == null) {
			return ;
		}
		String sql = "select * from " + mCfgMgr.getTempTableName();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			if (cur.moveToPosition(where)) {
				oldlog = cur.getString(cur
						.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
				oldlog = mValFilter.outString(oldlog);
			}
			cur.close();

			ContentValues values = new ContentValues();
			// The decoded text is re-encoded with inString to build the where argument.
			String lineWhere = mValFilter.inString(oldlog);
			values.put(TempLogDBOpenHelper.LOG_DATA, mValFilter.inString(log));
			String[] params = new String[1];
			params[0] = lineWhere;
			db.update(mCfgMgr.getTempTableName(), values, TempLogDBOpenHelper.LOG_DATA + "=?", params);
		}

	}

	@SuppressWarnings("deprecation")
	public TempLogDB(Context context, LogManagerConfig config,
			ConfigManager cfgMgr) {
		mConfig = config;
		mCfgMgr = cfgMgr;
		mValFilter = new DBValueFilterEncryptWrapper(mConfig.mEnableDataEnCrypt);
		try {
			mDBHelper = new TempLogDBOpenHelper(context,
					mCfgMgr.getTempDBName(), mCfgMgr.getTempTableName());
			db = mDBHelper.getWritableDatabase();
			//防止缺少表引起的异常
			db.execSQL("CREATE TABLE  IF NOT EXISTS " + mCfgMgr.getTempTableName() + " (" + 
					TempLogDBOpenHelper.LINE_NUM + " PRIMARY KEY," +
					TempLogDBOpenHelper.LOG_DATA + " NTEXT" +
					")");
		} catch (Exception e) {
			mConfig.mTracer.fmtE("logMgr GetDB Exception", e.getMessage());
		}
	}
}
