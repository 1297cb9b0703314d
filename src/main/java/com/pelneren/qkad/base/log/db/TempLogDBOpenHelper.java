/*
 * Opens the temporary log database and creates its table. row_one is the primary key and holds the
 * line number; row_two is NTEXT and holds the log text. TempLogDB refers to these columns through
 * LINE_NUM and LOG_DATA and repeats the same create statement.
 */
package com.pelneren.qkad.base.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TempLogDBOpenHelper extends SQLiteOpenHelper {
	private static final String DROP_TABLE = "DROP_TABLE_IF_EXIST %s";
	private static final int VERSION = 1;
	public static final String LINE_NUM = "row_one";
	public static final String LOG_DATA = "row_two";
	private String mTempTable = null;
	

	public TempLogDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public TempLogDBOpenHelper(Context context,String dbName, String tableName) {
		this(context, dbName, null, VERSION);
		// Kept in a field because the create and upgrade callbacks receive only the database.
		mTempTable = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this statement run against a file that already has the table.
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + mTempTable + " (" + 
				LINE_NUM + " PRIMARY KEY," + 
				LOG_DATA + " NTEXT" + 
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(String.format(DROP_TABLE, mTempTable));
		onCreate(db);
	}

}
