/*
 * Holds one log record as an ordered list of fields. The write methods append values, and getData
 * joins them with commas into a single line. setData splits such a line back into strings, which
 * the read methods parse in the order they were written. A string field that contains a comma
 * comes back as extra fields.
 */
package com.pelneren.qkad.base.log;

import java.util.ArrayList;

/** 表示一条日志记录的类，以一行日志文件存于磁盘上 */
public class LogParcel {
	
	private static final String LOG_SPILT = ",";
	private ArrayList<Object> mData;
	private int mWriteIndex;
	private int mReadIndex;
	
	private ArrayList<Object> convertToList (String []datas)
	{
		ArrayList<Object> list;
		
		list = new ArrayList<Object> ();
		
		for (int i = 0; i < datas.length; i++) {
			list.add (datas[i]);
		}
		
		return list;
	}
	
	public LogParcel ()
	{
		mData = new ArrayList<Object> ();
		mWriteIndex = 0;
		mReadIndex = 0;
	}

	/** 获取该条日志记录 */
	String getData() {
		int stringBuilderIndex = 0;
		String dataString = "";		
		for (Object obj : mData) {
			// The last field gets no separator: fields 5 and "a" give "5,a", and an empty list
			// gives "".
			if (stringBuilderIndex == mData.size () - 1) {
				dataString += obj;
			}
			else {
				dataString += obj + LOG_SPILT;
			}
			stringBuilderIndex++;
		}
		return dataString;
	}

	/** 读取下一条保存为整形的信息 */
	public int readInt() {
		String item;
		int value;
		
		// The cast expects String elements as setData produces them, so reads are meant for a
		// parcel filled by setData.
		item = (String) mData.get(mReadIndex);
		value = Integer.parseInt (item);
		mReadIndex++;
		
		return value;
	}

	/** 读取下一条保存为长整形的信息 */
	public long readLong() {
		long value;
		value = Long.parseLong ((String) mData.get(mReadIndex));
		mReadIndex++;
		return value;
	}

	/** 读取下一条保存为字符串的信息 */
	public String readString() {
		String value;
		value = (String) mData.get(mReadIndex);
		mReadIndex++;
		return value;
	}

	/** 为日志记录设定值 */
	void setData(String data) {
		String []dataItems;
		// A negative limit keeps trailing empty strings, so empty fields at the end are kept.
		dataItems = data.split(LOG_SPILT, -1);
		mData = convertToList (dataItems);
	}

	/** 写入下一条整形值到日志记录 */
	public void writeInt(int value) {
		// mWriteIndex always equals the list size here, so this appends.
		mData.add (mWriteIndex, value);
		mWriteIndex++;
	}

	/** 写入下一条长整形值到日志记录 */
	public void writeLong(long value) {
		mData.add (mWriteIndex, value);
		mWriteIndex++;		
	}

	/** 写入下一条字符串到日志记录 */
	public void writeString(String string) {
		mData.add (mWriteIndex, string);
		mWriteIndex++;				
	}
}
