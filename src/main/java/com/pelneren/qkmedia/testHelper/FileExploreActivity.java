/*
 * Debug file browser rooted at the app's data directory. The adapter reads curFile's children from
 * the file system on every call, so reloadData only toggles the parent link and asks the list to
 * refresh. Tapping a directory descends into it. Tapping a file opens DataBaseViewActivity for .db
 * files or anything under a "databases" path, except journal files, and TextViewActivity
 * otherwise, passing the path and file name as extras. Back and the parent link climb one level
 * until the root is reached.
 */
package com.pelneren.qkmedia.testHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

import java.io.File;

public class FileExploreActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	ListView mListView;
	TextView mGotoParent;
	View mSeprate;
	File curFile;
	String rootPath;

	void initRoot() {
		rootPath = getApplicationInfo().dataDir;
		curFile = new File(rootPath);
	}

	void initView() {
		mGotoParent = (TextView) findViewById(R.id.explore_goto_parent);
		mGotoParent.setText("<< 返回上一级 ");
		mGotoParent.setVisibility(View.GONE);
		mGotoParent.setOnClickListener(this);
		mSeprate = findViewById(R.id.explore_sepreat);
		mSeprate.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.explore_list);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(new MyAdapter());
	}

	@Override
	public void onBackPressed() {
		// The browser counts as being at the root when the absolute path ends with rootPath.
		if (!curFile.getAbsolutePath().endsWith(rootPath)) {
			onClick(mGotoParent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mGotoParent && !curFile.getAbsolutePath().endsWith(rootPath)) {
			curFile = curFile.getParentFile();
			reloadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_explore);
		setTitle("文件浏览器");
		initRoot();
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The file and its name are taken from two separate listings at the same position.
		File file = curFile.listFiles()[position];
		String name = curFile.list()[position];
		if (file.isDirectory()) {
			curFile = file;
			reloadData();
		} else {
			// A file named cache.db-journal fails the journal check and opens as text even inside
			// a databases folder.
			if ((name.endsWith(".db") || file.getAbsolutePath().contains("databases")) && !name.contains("journal")) {
				Intent intent = new Intent(this, DataBaseViewActivity.class);
				intent.putExtra("path", file.getAbsolutePath());
				intent.putExtra("file_name", name);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, TextViewActivity.class);
				intent.putExtra("path", file.getAbsolutePath());
				intent.putExtra("file_name", name);
				startActivity(intent);
			}
		}
	}

	void reloadData() {
		// The parent link and separator are shown only below the root and when a parent exists.
		if (!curFile.getAbsolutePath().endsWith(rootPath) && curFile.getParentFile() != null) {
			mGotoParent.setVisibility(View.VISIBLE);
			mSeprate.setVisibility(View.VISIBLE);
		} else {
			mGotoParent.setVisibility(View.GONE);
			mSeprate.setVisibility(View.GONE);
		}
		((MyAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// listFiles() returns null for a directory that cannot be read, which gives an empty
			// list.
			return curFile.listFiles() == null ? 0 : curFile.listFiles().length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			File file = curFile.listFiles()[position];
			String name = curFile.list()[position];
			ListItemView view = null;
			// Recycles a previous item view when the list offers one.
			if (convertView == null) {
				view = new ListItemView(FileExploreActivity.this);
			} else {
				view = (ListItemView) convertView;
			}
			view.setData(file.isDirectory(), name);
			return view;
		}

	}

	class ListItemView extends LinearLayout {
		ImageView image;
		TextView text;

		public void setData(boolean isDir, String name) {
			image.setImageResource(isDir ? R.drawable.ico_floder : R.drawable.ico_file);
			text.setText(name);
		}

		public ListItemView(Context context) {
			super(context);
			// Inflates the item layout into this view, so its image and text become children of
			// this view.
			View v = getLayoutInflater().inflate(R.layout.layout_test_explore_list_item, this);
			image = (ImageView) v.findViewById(R.id.item_image);
			text = (TextView) v.findViewById(R.id.item_text);
		}
	}
}
