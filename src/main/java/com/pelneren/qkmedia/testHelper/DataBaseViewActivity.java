package com.pelneren.qkmedia.testHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tables of one SQLite file from the file browser; a tapped table opens in the table
 * viewer.
 */
public class DataBaseViewActivity extends Activity implements AdapterView.OnItemClickListener {

	String dbPath;
	String fileName;
	List<String> tables = new ArrayList<String>();
	TextView mTitle;
	ListView mListView;
	TextView mContent;

	void initData() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Read only, and a file that is no database is left as it is: the default error
			// handler would delete it.
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {

				@Override
				public void onCorruption(SQLiteDatabase dbObj) {
				}
			});
			cursor = db.rawQuery("select name from sqlite_master where type = ? order by name", new String[] { "table" });
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		} catch (Exception e) {
			tables.clear();
			mContent.setText("读数据库出现异常");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	void initView() {
		mTitle = (TextView) findViewById(R.id.database_title);
		mTitle.setText(fileName);
		mContent = (TextView) findViewById(R.id.database_content);
		mListView = (ListView) findViewById(R.id.database_table_list);
		// database_content stands in for an empty list: "no tables", or the read error.
		mListView.setEmptyView(mContent);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbPath = getIntent().getStringExtra("path");
		fileName = getIntent().getStringExtra("file_name");
		setContentView(R.layout.layout_test_database_view);
		setTitle(fileName);
		initView();
		initData();
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tables));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DBTableViewActivity.class);
		intent.putExtra("path", dbPath);
		intent.putExtra("table", tables.get(position));
		startActivity(intent);
	}
}
