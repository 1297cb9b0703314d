package com.pelneren.qkad.base.ormdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ORM that every qkmedia table goes through: conditions, updates by id, list columns, upgrades. */
@RunWith(RobolectricTestRunner.class)
public class OrmDbTest {

	@DBTable(name = "item")
	public static class Item {
		@DBField(name = "item_id", id = true)
		public String id;
		@DBField(name = "score")
		public int score;
		@DBField(name = "tags")
		public List<String> tags;
		/** Added in schema version 2. */
		@DBField(name = "note", dbVersion = 2)
		public String note;

		public Item() {
		}

		Item(String id, int score, String... tags) {
			this.id = id;
			this.score = score;
			this.tags = new ArrayList<String>(Arrays.asList(tags));
		}
	}

	@DBTable(name = "sized")
	public static class Sized {
		@DBField(name = "sized_id", id = true)
		public String id;
		@DBField(name = "sizes")
		public List<Short> sizes;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void conditionOrderUpdateAndListColumn() {
		DBManager db = DBManager.create(context(), "orm_query", 1);
		Dao<Item> dao = db.createDao(Item.class);
		Dao<Sized> sizedDao = db.createDao(Sized.class);
		db.open();
		assertTrue(dao.insert(new Item("a", 1, "x")));
		assertTrue(dao.insert(new Item("b", 5, "y", "z")));
		assertTrue(dao.insert(new Item("c", 3)));

		List<Item> found = dao.queryByCondition(dao.newCondBuilder()
				.where(ConditionBuilder.OP_GREATER, "score", 1).order("score", false));
		assertEquals(2, found.size());
		assertEquals("b", found.get(0).id);
		assertEquals("c", found.get(1).id);
		assertEquals(Arrays.asList("y", "z"), found.get(0).tags);
		// a null value tests the column for null
		assertEquals(3, dao.queryByCondition(dao.newCondBuilder().where(ConditionBuilder.OP_EQUAL, "note", null)).size());
		// a list of shorts is saved and read back as shorts
		Sized sized = new Sized();
		sized.id = "s";
		sized.sizes = Arrays.asList((short) 2, (short) 300);
		assertTrue(sizedDao.insert(sized));
		assertEquals(sized.sizes, sizedDao.queryById("s").sizes);

		Item changed = new Item("b", 9, "w");
		assertTrue(dao.updateByID(changed, "b"));
		assertEquals(9, dao.queryById("b").score);
		assertEquals(Arrays.asList("w"), dao.queryById("b").tags);
		assertEquals(3, dao.getRecNumAll());
		assertNull(dao.queryById("none"));
		db.close();
	}

	@Test
	public void upgradeAddsTheColumnsOfNewerVersions() {
		String name = "orm_upgrade";
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath(name), null);
		old.execSQL("CREATE TABLE \"item\" (\"item_id\" NTEXT PRIMARY KEY, \"score\" INTEGER, \"tags\" NTEXT)");
		old.execSQL("INSERT INTO \"item\" VALUES ('old', 4, NULL)");
		old.setVersion(1);
		old.close();

		DBManager db = DBManager.create(context(), name, 2);
		Dao<Item> dao = db.createDao(Item.class);
		db.open();
		Item item = new Item("new", 7);
		item.note = "added";
		assertTrue(dao.insert(item));
		assertEquals("added", dao.queryById("new").note);
		assertEquals(4, dao.queryById("old").score);
		assertNull(dao.queryById("old").note);
		db.close();
	}
}
