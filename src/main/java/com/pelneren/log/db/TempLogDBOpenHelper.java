/*
 * Opens the temporary log database and, when it is first created, makes the table named by the
 * caller with a typeless primary-key line-number column and a text column for the log.
 */
package com.pelneren.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TempLogDBOpenHelper extends SQLiteOpenHelper{

	public static final String LINE_NUM= "row_one";
	public static final String LOG_DATA= "row_two";
	
	private static final int VERSION= 1;
	private static final String DROP_TABLE= "DROP_TABLE_IF_EXIST %s";
	private String mTempTable= null; 
	
	public TempLogDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	/**
	 * Sets the table name after construction but before any open, which is when onCreate reads it.
	 */
	public TempLogDBOpenHelper(Context context, String name,String tempTable){
		this(context,name,null,VERSION);
		mTempTable= tempTable;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + mTempTable + " ("
				+ LINE_NUM+ " PRIMARY KEY,"
				+ LOG_DATA+" NTEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL(String.format(DROP_TABLE, mTempTable));
		onCreate(db);
	}
}
