/*
 * Debug screen that shows every row of one SQLite table, named by the "path" and "table" intent
 * extras, as a grid of fixed-width cells. onCreate starts a background thread that reads the
 * column names and all rows into memory and builds one row view per record, with divider views in
 * between. It then fills the header on the UI thread and starts a handler loop that attaches two
 * prepared views every 60 ms until all are placed. Tapping a row highlights it, and tapping the
 * highlighted row again shows all its values in a detail panel that the back key hides.
 */
package com.pelneren.qkmedia.testHelper;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.util.PhoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBTableViewActivity extends Activity implements View.OnClickListener {

	String dbPath;
	String tableName;
	final int LINE_HIGHT = 30;
	final int COLUMN_WIDTH = 90;
	/**
	 * Next index in views to attach; the handler advances it by two per tick.
	 */
	int curShowIndex = 0;
	/**
	 * Holds a divider then a row for each record, plus a closing divider, so row i sits at index
	 * 2i+1 both here and in mContent.
	 */
	List<View> views = new ArrayList<View>();
	List<String> items = new ArrayList<String>();
	List<Map<String, String>> mDatas = new ArrayList<Map<String, String>>();
	LinearLayout mTitleView;
	LinearLayout mContent;
	ProgressBar loading;
	TaskHandler mHandler = new TaskHandler(new MessageProcessor() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Adds up to two views per tick; with 3 rows (7 views) the ticks attach indexes
				// 0-1, 2-3, 4-5 and 6, and the fifth tick finds the index past the end and hides
				// the progress bar.
				if (curShowIndex < views.size()) {
					mContent.addView(views.get(curShowIndex));
					curShowIndex++;
					if (curShowIndex < views.size()) {
						mContent.addView(views.get(curShowIndex));
					}
					curShowIndex++;
					mHandler.sendEmptyMessageDelayed(1, 60);
				} else {
					loading.setVisibility(View.GONE);
				}
			}
		}
	});
	/**
	 * Child index in mContent of the highlighted row, or -1 while none is highlighted.
	 */
	int selectedIndex = -1;
	View itemDetailView;
	TextView itemDetailText;

	void initData() {
		try {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			// 表名作为标识符加引号
			String quotedTable = "\"" + tableName.replace("\"", "\"\"") + "\"";
			// 获取列名
			Cursor cName = db.rawQuery("PRAGMA table_info(" + quotedTable + ")", null);
			while (cName.moveToNext() != false) {
				items.add(cName.getString(cName.getColumnIndex("name")));
			}
			cName.close();
			Cursor cursor = db.rawQuery("select * from " + quotedTable, null);
			Map<String, String> map;
			while (cursor.moveToNext() != false) {
				map = new HashMap<String, String>();
				for (String key : items) {
					map.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
				mDatas.add(map);
			}

		} catch (Exception e) {
			// Runs on the background thread, so the toast is posted to the UI thread; whatever was
			// read before the exception is still passed to createTable.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(DBTableViewActivity.this, "读数据库出现异常", 3000).show();
				}
			});
			e.printStackTrace();
		}
		createTable();
	}

	void createTable() {
		// With nothing to lay out it reports this and hides the spinner, and the handler loop is
		// never started.
		if (mDatas.isEmpty() || items.isEmpty()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(DBTableViewActivity.this, "没有数据哦", 3000).show();
					loading.setVisibility(View.GONE);
				}
			});
			return;
		}
		int dLength = mDatas.size();
		int length = items.size();
		for (int i = 0; i < dLength; i++) {
			LinearLayout dConent = new LinearLayout(this);
			dConent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, PhoneHelper.dip2px(this, LINE_HIGHT)));
			dConent.setOrientation(LinearLayout.HORIZONTAL);
			// The tag is this row's child index in mContent, matching the divider-then-row order
			// of views.
			dConent.setTag(i * 2 + 1);
			dConent.setOnClickListener(this);
			for (int j = 0; j < length; j++) {
				dConent.addView(createTextView((mDatas.get(i).get(items.get(j)))));
				View line = new View(this);
				line.setLayoutParams(new LayoutParams(PhoneHelper.dip2px(this, 1), PhoneHelper.dip2px(this, LINE_HIGHT)));
				line.setBackgroundColor(0xff909090);
				dConent.addView(line);
			}
			View line = new View(this);
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, PhoneHelper.dip2px(this, 1)));
			line.setBackgroundColor(0xff909090);
			views.add(line);
			views.add(dConent);
		}
		// Closing divider below the last row.
		View line = new View(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, PhoneHelper.dip2px(this, 1)));
		line.setBackgroundColor(0xff909090);
		views.add(line);

		// The views are built off the UI thread but are attached only here and in the handler.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (String item : items) {
					mTitleView.addView(createTextView(item));
					View line = new View(DBTableViewActivity.this);
					line.setLayoutParams(new LayoutParams(PhoneHelper.dip2px(
							DBTableViewActivity.this, 1), PhoneHelper.dip2px(DBTableViewActivity.this, LINE_HIGHT)));
					line.setBackgroundColor(0xff909090);
					mTitleView.addView(line);
				}
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	TextView createTextView(String val) {
		TextView tv = new TextView(this);
		tv.setLayoutParams(new LayoutParams(PhoneHelper.dip2px(this, COLUMN_WIDTH), PhoneHelper.dip2px(this,
				LINE_HIGHT)));
		tv.setPadding(10, 0, 10, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(val);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		return tv;
	}

	void initView() {
		mContent = (LinearLayout) findViewById(R.id.database_content);
		mTitleView = (LinearLayout) findViewById(R.id.database_title);
		loading = (ProgressBar) findViewById(R.id.progressBar1);
		itemDetailView = findViewById(R.id.item_detail_info_view);
		itemDetailText = (TextView) findViewById(R.id.item_detail_info_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbPath = getIntent().getStringExtra("path");
		tableName = getIntent().getStringExtra("table");
		setContentView(R.layout.layout_test_database_table_view);
		setTitle(tableName);
		initView();
		new Thread() {
			@Override
			public void run() {
				initData();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open detail panel and only otherwise leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && itemDetailView.getVisibility() == View.VISIBLE) {
			itemDetailView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (index == selectedIndex) {
			// Turns the child index back into the record index: tag 5 gives (5-1)/2 = 2.
			Map<String, String> data = mDatas.get(index>0?(index-1)/2:0);
			String str = "";
			for (String key : items) {
				str += data.get(key) + "   ";
			}
			itemDetailText.setText(str);
			itemDetailView.setVisibility(View.VISIBLE);
		} else {
			// Resets the previous highlight to white before colouring the new row.
			if (selectedIndex != -1) {
				mContent.getChildAt(selectedIndex).setBackgroundColor(Color.WHITE);
			}
			mContent.getChildAt(index).setBackgroundColor(0xffaaee00);
			selectedIndex = index;
		}
	}
}
