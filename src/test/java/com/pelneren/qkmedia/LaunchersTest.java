package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelneren.qkmedia.fragment.FindFragment;
import com.pelneren.qkmedia.fragment.MainFragment;
import com.pelneren.qkmedia.fragment.MineFragment;
import com.pelneren.xunwei.view.MyPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both launchers that the manifest names open their home screens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {

	private static Activity launch(Context app, String name) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, name);
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(name), intent).setup().get();
		AppStart.run(2);
		return activity;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(view, texts);
		return texts;
	}

	private static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.id_main_tab_content);
	}

	@Test
	public void bothLaunchersOpenTheirHomeScreens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<String> launchers = new ArrayList<String>();
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
			launchers.add(info.activityInfo.name);
		}
		assertEquals(2, launchers.size());

		// the bus app: without ads the splash gives way to the home grid, and the tabs switch
		FragmentActivity bus = (FragmentActivity) launch(app,
				com.pelneren.qkmedia.activity.MainActivity.class.getName());
		assertTrue(launchers.contains(bus.getClass().getName()));
		assertEquals(View.VISIBLE, bus.findViewById(R.id.main_layout).getVisibility());
		assertTrue(shown(bus) instanceof MainFragment);
		List<String> grid = texts(bus.findViewById(R.id.id_main_tab_content));
		for (String item : new String[] {"电影", "直播", "美食", "车票", "抽奖", "客服"}) {
			assertTrue(grid.toString(), grid.contains(item));
		}
		bus.findViewById(R.id.id_tab_my).performClick();
		AppStart.run(1);
		assertTrue(bus.getSupportFragmentManager().getFragments().toString(),
				visible(bus, MineFragment.class));
		bus.findViewById(R.id.id_tab_find).performClick();
		AppStart.run(1);
		assertTrue(visible(bus, FindFragment.class));

		// the food app: its action bar and the home list
		FragmentActivity food = (FragmentActivity) launch(app,
				com.pelneren.xunwei.activity.MainActivity.class.getName());
		assertTrue(launchers.contains(food.getClass().getName()));
		assertTrue(texts(food.getWindow().getDecorView()).contains(food.getString(R.string.str_title_home)));
		View list = food.findViewById(R.id.main_mypinnedsectionlistview);
		assertTrue(list instanceof MyPinnedSectionListView);
	}

	private static boolean visible(FragmentActivity activity, Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f)) {
				return f.isVisible();
			}
		}
		return false;
	}
}
