/*
 * Creates the index table for IndexDB, with the table name supplied at construction. The key
 * column is the primary key, which is why IndexDB deletes an existing row before inserting one
 * with the same key.
 */
package com.pelneren.qkad.base.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IndexDBOpenHelper extends SQLiteOpenHelper {
	private static final String DROP_TABLE = "DROP_TABLE_IF_EXIST %s";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade for existing database files.
	 */
	private static final int VERSION = 1;
	public static final String LOG_KEY = "key";
	public static final String LOG_FILE_NAME = "file_name";
	public static final String LOG_LINE_NUM = "line_num";
	
	private String mTempTable = null;
	public IndexDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public IndexDBOpenHelper(Context context, String dbName, String tableName){
		this(context, dbName, null, VERSION);
		// Held in a field because onCreate and onUpgrade receive only the database; those
		// callbacks run later, when the database is first opened.
		mTempTable = tableName;
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + mTempTable + " (" +
				LOG_KEY + " PRIMARY KEY," +
				LOG_FILE_NAME + " NTEXT," +
				LOG_LINE_NUM + " INTEGER"+
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(String.format(DROP_TABLE, mTempTable));
		onCreate(db);
	}

}
