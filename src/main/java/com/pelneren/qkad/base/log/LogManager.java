/*
 * Stores log records, serialized through LogParcel, as rows of a temp log table, and moves the
 * whole batch into a submit file whenever the row count reaches mLogMaxSize. When key indexing is
 * on, an index maps each key to a file name and line number, so getItem and setItem can find a
 * record later. Records still in the temp table are indexed under the fixed name "templog", and
 * moveTempToSubmit renames those entries to the new file. submitLog asks LogSubmitManager whether
 * an upload is due, flushes the temp table into a submit file, then uploads.
 */
package com.pelneren.qkad.base.log;

import android.content.Context;

import com.pelneren.qkad.base.log.config.ConfigManager;
import com.pelneren.qkad.base.log.data.LogFileManager;
import com.pelneren.qkad.base.log.data.LogIndexResource;
import com.pelneren.qkad.base.log.data.LogSubmitManager;
import com.pelneren.qkad.base.log.db.IndexDB;
import com.pelneren.qkad.base.log.db.TempLogDB;
import com.pelneren.qkad.base.net.NetConnectTester;

import java.util.List;

/**
 * 本地日志管理的总接口类
 * 本类负责组织全部的子模块配合完成日志管理功能
 *
 */
public class LogManager {
	
	/**
	 * Index file name for records still held in the temp table; readLog and modifyLog choose the
	 * temp table or a submit file by comparing against it.
	 */
	private static final String LOG_TEMP_FILE_NAME = "templog";
	private Context mContext;
	private LogManagerConfig mConfig;
	private IndexDB mIndexDB;
	private TempLogDB mLogDB;
	private LogFileManager mFileMgr;
	private LogSubmitManager mSubmitMgr;
	
	/**
	 * Clears the temp table only after saveLogsToSubmit returns a file name, so a failed save
	 * leaves every row where it was; an empty table changes nothing.
	 */
	private void moveTempToSubmit ()
	{
		List<String> logList;
		String fileName;
		
		logList = mLogDB.readAllLogs();
		if (logList == null || logList.size () == 0) {
			return;
		}
		
		fileName = mFileMgr.saveLogsToSubmit (logList);
		if (fileName == null) {
			return;
		}
		
		mLogDB.clearLogs ();		
		if (mConfig.mEableKeyIndex) {
			// Only the file name of matching index entries changes; their stored line numbers are
			// kept as they were.
			if (mIndexDB.modifyDataOfFileName (LOG_TEMP_FILE_NAME, fileName) == -1) {
				mConfig.mTracer.fmtE ("modify index DB data fail", "modify file name");
			}
		}		
		
	}
	
	private boolean saveLog (String data, String logKey)
	{
		int logTempCount;
		int logTempMaxSize;
		boolean bRet;
		
		logTempCount = mLogDB.getTempLogCount ();
		logTempMaxSize = mConfig.mLogMaxSize;
		// With the default limit of 500 and 500 rows already stored, the table is flushed first,
		// so the new record starts a fresh table.
		if (logTempCount == logTempMaxSize) {
			moveTempToSubmit ();
		}
		
		/* 首先记录当前日志的记录 */	
		bRet = writeLogToTemp (data, logKey);
		// A failed write is only traced, so the full check below still runs.
		if (bRet == false) {
			mConfig.mTracer.fmtE ("save log fail", "write log to temp file fail");
		}
		
		/* 写入后若临时日志条数达到上限，再次转存待上传 */
		logTempCount = mLogDB.getTempLogCount ();
		// With 499 rows before the write, the count is now 500 and the batch moves at once rather
		// than on the next add.
		if (logTempCount == logTempMaxSize) {
			moveTempToSubmit ();
		}	
		
		return bRet;	
	}	
	
	/**
	 * One ConfigManager is shared by both databases and the submit manager, and the submit manager
	 * is given the file manager, index and temp table it works on.
	 */
	public LogManager (Context context, LogManagerConfig config)
	{
		mContext = context;
		mConfig = config;
		
		ConfigManager cfgMgr = new ConfigManager (mContext, mConfig);
		mIndexDB = new IndexDB (mContext, mConfig, cfgMgr);
		mLogDB = new TempLogDB (mContext, mConfig, cfgMgr);
		mFileMgr = new LogFileManager (config);
		mSubmitMgr = new LogSubmitManager (mFileMgr, mIndexDB, mLogDB, mConfig, cfgMgr);
	}
	
	private boolean modifyLog (LogIndexResource resource, String content)
	{
		String fileName;
		int lineNum;	
		
		fileName = resource.getFileName ();
		lineNum = resource.getLineNum ();
		
		if (fileName.equals (LOG_TEMP_FILE_NAME)) {
			// Index line numbers are 1-based while temp table rows are addressed from 0, hence the
			// minus one; submit files take the line number unchanged.
			mLogDB.updataPointRowLog (lineNum - 1, content);
		}
		else {
			mFileMgr.modifyLogByLine (fileName, lineNum, content);
		}
		
		// The result is always true, so setItem fails only when the key has no index entry.
		return true;
	}
	
	private String readLog (LogIndexResource resource)
	{
		String content;
		String fileName;
		int lineNum;
		
		content = null;
		
		fileName = resource.getFileName ();
		lineNum = resource.getLineNum ();
		
		if (fileName.equals (LOG_TEMP_FILE_NAME)) {
			content = mLogDB.readPointRowLog (lineNum - 1);
		}
		else {
			content = mFileMgr.readDataByLine (fileName, lineNum);
		}
		
		return content;
		
	}
	
	/** 
	 * 将一行日志写入temp表，若开启关键字索引且给出了关键字，
	 * 则把该日志在temp表中的行号记录到索引表中
	 * @param content 要写入log表中的一行数据
	 * @param logKey 需要建立索引的关键字
	 */
	private boolean writeLogToTemp (String content, String logKey)
	{
		boolean bRet;
		
		bRet = mLogDB.writeLog (content);
		
		if (mConfig.mEableKeyIndex) {
			if (logKey != null) {
				LogIndexResource resource = new LogIndexResource ();
				resource.setKey (logKey);
				resource.setFileName (LOG_TEMP_FILE_NAME);
				resource.setLineNum (mLogDB.getTempLogCount ());
				mIndexDB.writeData (resource);
			}			
		}
		
		return bRet;	
	}	

	public boolean addItem (LogParcelableI item)
	{
		return addItem (null, item);
	}
	
	public boolean addItem (String key, LogParcelableI item)
	{
		LogParcel parcel;
		String content;
		boolean bRet;
		
		parcel = new LogParcel ();
		// The item writes its fields into the parcel, and getData joins them into one
		// comma-separated line.
		item.writeToParcel (parcel);
		content = parcel.getData ();
		bRet = saveLog (content, key);
		if (bRet == false) {
			mConfig.mTracer.fmtE (" add log itme fail");
		}
		else {
			mConfig.mTracer.fmtI (" add log item succ");
		}
		
		return bRet;
	}
	
	public boolean doSubmitLog ()
	{
		return mSubmitMgr.doSubmit ();
	}	
	
	public void exit ()
	{
		mIndexDB.close ();
		mLogDB.close ();
	}
	
	/**
	 * Finds the key's location in the index, reads that line from the temp table or a file, splits
	 * it into a parcel and lets the item fill itself; returns false if either lookup gives null.
	 */
	public boolean getItem (String key, LogParcelableI item)
	{
		LogIndexResource rs;
		String content;
		boolean bRet;
		
		bRet = false;
		rs = mIndexDB.readData (key);
		if (rs == null) {
			mConfig.mTracer.fmtE ("get log item fail get index db resourec fail");
		}		
		else {
			content = readLog (rs);
			if (content == null) {
				mConfig.mTracer.fmtE ("get log item fail get log from file fail");
			}
			else {
				mConfig.mTracer.fmtI ("get log item succ key is:{}", key);
				LogParcel parcel = new LogParcel ();
				parcel.setData (content);
				item.readFromParcel (item, parcel);
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Overwrites only a record that already has an index entry; an unknown key adds nothing and
	 * returns false.
	 */
	public boolean setItem (String key, LogParcelableI item)
	{
		boolean bRet;
		LogParcel parcel;
		String content;
		LogIndexResource resource;
		
		parcel = new LogParcel ();
		item.writeToParcel (parcel);
		content = parcel.getData ();
		
		resource = mIndexDB.readData (key);
		if (resource == null) {
			mConfig.mTracer.fmtE ("set log item fail get index db data null");
			bRet = false;
		}
		else {
			bRet = modifyLog (resource, content);
			if (bRet == false) {
				mConfig.mTracer.fmtE (" set log item fail modify log file fail");
			}
			else {
				mConfig.mTracer.fmtI (" set log item succ key is:{}", key);
			}
		}
		
		return bRet;
	}
	
	public void setNetConnectTester (NetConnectTester tester)
	{
		mSubmitMgr.setNetConnectTester (tester);
	}

	/* 如果需要上传
	 * 则将全部日志保存备份并上传
	 */
	public String submitLog ()
	{
		String isSubmitInfo;
		
		// Only the exact string "OK" starts an upload; any other value is returned to the caller
		// unchanged.
		isSubmitInfo = mSubmitMgr.isNeedSubmit ();
		
		if ( isSubmitInfo.equals ("OK")) {
			mConfig.mTracer.fmtI (" time to submit log begin");
			// Flushes the pending temp rows first so they are part of this upload.
			moveTempToSubmit ();
			try {
				if (mSubmitMgr.doSubmit ()) {
					mConfig.mTracer.fmtI (" submitLog", "success");
					// Success is reported to the submit manager only when doSubmit returns true.
					mSubmitMgr.submitSucc ();
				}
			} catch (UnsupportedOperationException e) {
				// The FTP account is hidden under a key this tree lacks and XXTEA.decrypt, its second
				// step, is not in it: nothing decodes the account, so the upload ends here, before
				// any submit file is counted as failed, and all stay.
				mConfig.mTracer.fmtE (" submitLog stopped, FTP account not decoded, submit files kept: {}", String.valueOf (e));
			}
			mConfig.mTracer.fmtI (" submitLog", "finish");
		}
		
		return isSubmitInfo;		
	}
}
