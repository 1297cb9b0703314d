package com.pelneren.qkmedia.testHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file browser's database viewer: the tables of a real SQLite file, and the tapped one handed
 * on to the table viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseViewActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the viewer with the extras FileExploreActivity puts. */
	private DataBaseViewActivity open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataBaseViewActivity.class);
		intent.putExtra("path", file.getAbsolutePath());
		intent.putExtra("file_name", file.getName());
		return Robolectric.buildActivity(DataBaseViewActivity.class, intent).setup().get();
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add((String) list.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void listsTheTablesAndTheTappedOneOpensInTheTableViewer() throws Exception {
		File file = new File(tmp.getRoot(), "db_difi");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table table_historycity (cityName text, cityFullPinyin text)");
		db.execSQL("insert into table_historycity values ('广州', 'guangzhou')");
		db.execSQL("create table notice (id integer)");
		db.execSQL("create index notice_id on notice (id)");
		db.close();

		DataBaseViewActivity activity = open(file);
		assertEquals("db_difi", ((TextView) activity.findViewById(R.id.database_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.database_table_list);
		// android_metadata is the table Android adds to every database it creates
		assertEquals(Arrays.asList("android_metadata", "notice", "table_historycity"), items(list));

		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DBTableViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), next.getStringExtra("path"));
		assertEquals("table_historycity", next.getStringExtra("table"));

		// the table viewer reads that table
		DBTableViewActivity table = Robolectric.buildActivity(DBTableViewActivity.class, next).setup().get();
		long end = System.currentTimeMillis() + 20000;
		while (table.loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		assertEquals("table_historycity", table.getTitle().toString());
		assertEquals(1, table.mDatas.size());
		assertEquals("广州", table.mDatas.get(0).get("cityName"));
	}

	@Test
	public void aFileThatIsNoDatabaseShowsTheError() throws Exception {
		File file = new File(tmp.getRoot(), "db_difi-wal");
		byte[] content = "no sqlite file at all, just some text that is long enough".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();

		DataBaseViewActivity activity = open(file);
		ListView list = (ListView) activity.findViewById(R.id.database_table_list);
		TextView message = (TextView) activity.findViewById(R.id.database_content);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("读数据库出现异常", message.getText().toString());
	}
}
