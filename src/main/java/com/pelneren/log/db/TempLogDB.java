/*
 * Keeps a temporary log as a SQLite table of numbered text rows, one per writeLog call, stored
 * through a value filter built from the encryption flag. Each insert takes the current row count
 * as its line number, so rows get 0, 1, 2 and so on until clearLogs empties the table and
 * numbering restarts at 0. Reads go by cursor position over an unordered select, not by the stored
 * number. If opening fails, db stays null and the methods return empty results.
 */
package com.pelneren.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.wrapper.DBValueFilterEncryptWrapper;

import java.util.ArrayList;
import java.util.List;

public class TempLogDB {

	private LogManagerConfig mConfig;
	private ConfigManager mCfgMgr;

	private SQLiteDatabase db = null;
	private TempLogDBOpenHelper mDBHelper = null;

	private DBValueFilterEncryptWrapper mValFilter;

	/**
	 * Recreates the table if it is missing before counting, so the count query cannot fail on an
	 * absent table; returns 0 with no database.
	 */
	public int getTempLogCount() {
		int ret = 0;
		if (db != null) {
			String sql = "CREATE TABLE  IF NOT EXISTS "
					+ mCfgMgr.getTempTableName() + " ("
					+ TempLogDBOpenHelper.LINE_NUM + " PRIMARY KEY,"
					+ TempLogDBOpenHelper.LOG_DATA + " NTEXT)";

			db.execSQL(sql);

			sql = "select count(*) from " + mCfgMgr.getTempTableName();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				long count = cursor.getLong(0);
				cursor.close();
				ret = (int) count;
			}
		}
		return ret;
	}
	
	/**
	 * Returns true only when the row was inserted; a null log, no helper, a failed insert or any
	 * exception gives false.
	 */
	public boolean writeLog(String log){
		boolean ret = false;
		if (log == null) {
			mConfig.mTracer.fmtE("[TempLogDB] write temp log to db fail", "data is null");
			return false;
		}
		if(mDBHelper == null){
			return false;
		}
		try {
			// With three rows already stored this line number is 3; since it is the primary key, a
			// number already present makes insert return -1.
			int lineNum = getTempLogCount();
			ContentValues cv= new ContentValues();
			cv.put(TempLogDBOpenHelper.LINE_NUM, mValFilter.inString(lineNum+""));
			cv.put(TempLogDBOpenHelper.LOG_DATA, mValFilter.inString(log));
			if (-1 != db.insert(mCfgMgr.getTempTableName(), null, cv)) {
				ret = true;
			}
		} catch (Exception e) {
			mConfig.mTracer.fmtE("save temp log exception", e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Returns null without a database, otherwise every stored log decoded, in the order the query
	 * returns them; an empty table gives an empty list.
	 */
	public List<String> readAllLogs() {
		List<String> ret = null;
		if(mDBHelper == null || db == null){
			return ret;
		}
			String sql = "select * from " + mCfgMgr.getTempTableName();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				ret = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String log = cursor.getString(cursor
							.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
					log = mValFilter.outString(log);
					ret.add(log);
				}
				cursor.close();
			}
			return ret;
	}
	
	/**
	 * rowID is a zero-based cursor position; out of range, or with no database, this returns null.
	 */
	public String readPointRowLog(int rowID){
		
		String ret = null;
		if(mDBHelper == null || db == null){
			return ret;
		}
			
			String sql = "select * from " + mCfgMgr.getTempTableName();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if(cursor.moveToPosition(rowID)){
					String log = cursor.getString(cursor
							.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
					log = mValFilter.outString(log);
					ret = log;
				}
				cursor.close();
			}
			
			return ret;

	}
	/**
	 * Reads the text at position rowID, then rewrites every row whose stored text equals it, so
	 * duplicates of that text change too.
	 */
	public void updataPointRowLog(int rowID,String log){
		String ret = null;
		if(mDBHelper == null || db == null){
			return ;
		}
			
			String sql = "select * from " + mCfgMgr.getTempTableName();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if(cursor.moveToPosition(rowID)){
					ret = cursor.getString(cursor
							.getColumnIndex(TempLogDBOpenHelper.LOG_DATA));
					ret = mValFilter.outString(ret);
				}
				cursor.close();
				ContentValues values = new ContentValues();
				values.put(TempLogDBOpenHelper.LOG_DATA, mValFilter.inString(log));
				String where = TempLogDBOpenHelper.LOG_DATA + "=?";
				String[] whereValue = { mValFilter.inString(ret) };
				db.update(mCfgMgr.getTempTableName(), values, where, whereValue);
			}
	
	}
	public void clearLogs() {
		if (db != null) {
			String sql = "delete from " + mCfgMgr.getTempTableName();
			db.execSQL(sql);
		}
	}

	public void close() {
		if (db != null) {
			db.close();
			mDBHelper.close();
			db = null;
		}
	}
	public TempLogDB(Context context, LogManagerConfig cfg, ConfigManager cfgMgr) {

		mConfig = cfg;
		mCfgMgr = cfgMgr;
		mValFilter = new DBValueFilterEncryptWrapper(mConfig.mEnableDataEnCrypt);

		try {

			mDBHelper = new TempLogDBOpenHelper(context, mCfgMgr.getTempDBName(), mCfgMgr.getTempTableName());
			db = mDBHelper.getWritableDatabase();

			String sql = "CREATE TABLE  IF NOT EXISTS "
					+ mCfgMgr.getTempTableName() + " ("
					+ TempLogDBOpenHelper.LINE_NUM + " PRIMARY KEY,"
					+ TempLogDBOpenHelper.LOG_DATA + " NTEXT)";

			db.execSQL(sql);
		} catch (Exception e) {
			mConfig.mTracer.fmtE("logMgr GetDB Exception", e.getMessage());
		}
	}

}
