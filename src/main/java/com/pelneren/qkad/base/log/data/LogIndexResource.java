/*
 * Holds one log index row: a key plus the submit file name and line number it points to.
 */
package com.pelneren.qkad.base.log.data;

import android.database.Cursor;

import com.pelneren.qkad.base.wrapper.DBValueFilterEncryptWrapper;

public class LogIndexResource {
	public String key;
	public String fileName;
	public int lineNum;

	/**
	 * Reads the key, file_name and line_num columns of the cursor's current row through the
	 * wrapper's outString and outInt, fills this object and returns it for chaining.
	 */
	public LogIndexResource buildByCoursor(Cursor c, DBValueFilterEncryptWrapper dbWrapper){
		setKey(dbWrapper.outString((c.getString((c.getColumnIndex("key"))))));
		setFileName(dbWrapper.outString((c.getString((c.getColumnIndex("file_name"))))));
		setLineNum(dbWrapper.outInt((c.getInt(c.getColumnIndex("line_num")))));

		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public String getKey() {
		return key;
	}

	public int getLineNum() {
		return lineNum;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}
	
}
