/*
 * Creates the index table named by the caller, with a primary-key column for the key, a text
 * column for the file name and an integer column for the line number; the column names are public
 * so IndexDB builds its queries from them.
 */
package com.pelneren.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IndexDBOpenHelper  extends SQLiteOpenHelper {

	public static final String LOG_KEY= "key";
	public static final String LOG_FILE_NAME= "file_name";
	public static final String LOG_LINE_NUM= "line_num";
	
	private static final int VERSION= 1;
	private static final String DROP_TABLE= "DROP_TABLE_IF_EXIST %s";
	private String mTempTable= null; 
	
	public IndexDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	/**
	 * The table name is set here, before getWritableDatabase can run onCreate, which reads it.
	 */
	public IndexDBOpenHelper(Context context, String name,String tempTable){
		this(context,name,null,VERSION);
		mTempTable= tempTable;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + mTempTable + " ("
				+ LOG_KEY+ " PRIMARY KEY,"
				+ LOG_FILE_NAME+" NTEXT,"
				+ LOG_LINE_NUM+" INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(String.format(DROP_TABLE, mTempTable));
		onCreate(db);
	}
}
