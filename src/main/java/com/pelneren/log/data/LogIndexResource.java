/*
 * Holds one log index row: a key, the submit file name and a line number. buildByCoursor fills
 * this instance from the cursor's key, file_name and line_num columns. It passes each raw value
 * through the wrapper's out methods and returns this for chaining.
 */
package com.pelneren.log.data;

import android.database.Cursor;

import com.pelneren.wrapper.DBValueFilterEncryptWrapper;

public class LogIndexResource {
	public String fileName;
	public String key;
	public int lineNum;

	public LogIndexResource buildByCoursor(Cursor paramCursor,
			DBValueFilterEncryptWrapper paramDBValueFilterEncryptWrapper) {
		String str = paramCursor
				.getString(paramCursor.getColumnIndex("key"));
		setKey(paramDBValueFilterEncryptWrapper.outString(str));
		str = paramCursor.getString(paramCursor.getColumnIndex("file_name"));
		setFileName(paramDBValueFilterEncryptWrapper.outString(str));
		int i = paramCursor.getInt(paramCursor.getColumnIndex("line_num"));
		setLineNum(paramDBValueFilterEncryptWrapper.outInt(i));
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
