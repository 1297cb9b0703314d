package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.Xw;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My favourites and my history list what I favoured and looked at, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static FlavorInfoActivity flavor(long fid) throws Exception {
		FlavorInfoActivity detail = Robolectric.buildActivity(FlavorInfoActivity.class,
				new Intent().putExtra("flavorId", fid)).setup().get();
		AppStart.run(1);
		return detail;
	}

	private static List<String> list(Class<? extends Activity> type) throws Exception {
		Activity list = Robolectric.buildActivity(type).setup().get();
		AppStart.run(1);
		return Xw.texts(list);
	}

	@Test
	public void favouritesAndHistoryListWhatIDid() throws Exception {
		Xw.login("13900000080");
		assertFalse(list(MyFavoriteActivity.class).contains("『郫县豆瓣』"));
		flavor(2);
		Xw.click(flavor(5), R.id.actionbar_favorite);

		List<String> favourites = list(MyFavoriteActivity.class);
		assertTrue(favourites.toString(), favourites.contains("『郫县豆瓣』"));
		assertFalse(favourites.contains("『手工钵钵鸡』"));
		List<String> history = list(MyHistoryActivity.class);
		assertTrue(history.toString(), history.indexOf("『郫县豆瓣』") >= 0);
		assertTrue(history.indexOf("『郫县豆瓣』") < history.indexOf("『手工钵钵鸡』"));
		assertEquals(-1, history.indexOf("『桂花糖藕』"));
	}
}
