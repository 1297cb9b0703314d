package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.xunwei.Xw;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The food app's home lists the stand-in's topics and flavours, pages to the end and refreshes. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static List<String> rows(MainActivity home) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((HeaderViewListAdapter) home.mpsListView.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			MainActivity.HomePageItemData item = (MainActivity.HomePageItemData) adapter.getItem(i);
			if (item.getType() == 0) {
				rows.add(item.getFlavorInfo().base.getName());
			} else if (item.getType() == 1) {
				rows.add("topic:" + item.getTopicInfo().title);
			}
		}
		return rows;
	}

	@Test
	public void homePagesToTheEndAndRefreshes() throws Exception {
		Xw.app();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(2);
		assertEquals(java.util.Arrays.asList("topic:秋天的甜", "陈皮红豆沙", "手工钵钵鸡", "桂花糖藕", "潮汕牛肉丸"),
				rows(home));
		assertTrue(Xw.texts(home).contains("阿鲜"));
		assertEquals(1, home.page);

		home.onLoadMore();
		AppStart.run(1);
		assertEquals(java.util.Arrays.asList("topic:秋天的甜", "陈皮红豆沙", "手工钵钵鸡", "桂花糖藕", "潮汕牛肉丸",
				"topic:寻味活动", "郫县豆瓣", "蟹黄小笼"), rows(home));
		// the end: page 0, no more load-more
		assertEquals(0, home.page);
		assertFalse(Xw.texts(home).contains("查看更多"));

		home.onRefresh();
		AppStart.run(1);
		assertEquals(5, rows(home).size());
		assertEquals(1, home.page);

		// a flavour row that comes without its base data still shows
		ListAdapter adapter = ((HeaderViewListAdapter) home.mpsListView.getAdapter()).getWrappedAdapter();
		int food = 0;
		while (((MainActivity.HomePageItemData) adapter.getItem(food)).getType() != 0) {
			food++;
		}
		((MainActivity.HomePageItemData) adapter.getItem(food)).getFlavorInfo().base = null;
		adapter.getView(food, null, home.mpsListView);
	}
}
