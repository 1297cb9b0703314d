package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.Xw;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A flavour is liked and favoured from the home list, and both are undone; counts and icons follow. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static View row(MainActivity home, String name) {
		ViewGroup list = home.mpsListView;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.item_mainlist_type_food_name);
			if (text != null && name.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static FlavorInfoActivity flavor(long fid) throws Exception {
		FlavorInfoActivity detail = Robolectric.buildActivity(FlavorInfoActivity.class,
				new Intent().putExtra("flavorId", fid)).setup().get();
		AppStart.run(1);
		return detail;
	}

	@Test
	public void likeAndFavouriteAreKeptAndUndone() throws Exception {
		Xw.login("13900000060");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(2);
		View row = row(home, "陈皮红豆沙");
		assertNotNull(row);
		TextView likes = (TextView) row.findViewById(R.id.item_mainlist_type_food_praise_count);
		String before = likes.getText().toString();
		row.findViewById(R.id.item_mainlist_type_food_praise_btn).performClick();
		row.findViewById(R.id.item_mainlist_type_food_favorite_btn).performClick();
		AppStart.run(1);
		assertEquals(String.valueOf(Integer.parseInt(before) + 1), likes.getText().toString());
		assertEquals(R.mipmap.ico_zan_press, icon(row, R.id.item_mainlist_type_food_praise_btn));
		assertEquals(R.mipmap.ico_col_press, icon(row, R.id.item_mainlist_type_food_favorite_btn));

		FlavorInfoActivity detail = flavor(1);
		assertEquals(1, detail.flavorInfo.is_approve);
		assertEquals(1, detail.flavorInfo.is_collect);
		int favourites = detail.flavorInfo.stat.favorite;
		Xw.click(detail, R.id.actionbar_favorite);
		assertEquals("取消收藏成功", Xw.toast());
		assertEquals(favourites - 1, flavor(1).flavorInfo.stat.favorite);

		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(2);
		row = row(home, "陈皮红豆沙");
		assertEquals(R.mipmap.ico_col, icon(row, R.id.item_mainlist_type_food_favorite_btn));
		row.findViewById(R.id.item_mainlist_type_food_praise_btn).performClick();
		AppStart.run(1);
		assertEquals(before, ((TextView) row.findViewById(R.id.item_mainlist_type_food_praise_count)).getText().toString());
		assertEquals(0, flavor(1).flavorInfo.is_approve);
	}
}
