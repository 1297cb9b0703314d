package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.activity.CollectedShopActivity;
import com.pelneren.qkmedia.activity.FoodInfoActivity;
import com.pelneren.qkmedia.activity.FoodVideoActivity;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.ShopInfoActivity;
import com.pelneren.qkmedia.data.FoodVideo;
import com.pelneren.qkmedia.system.FoodManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Food: Home -> 美食 lists the shops and food videos of the served shop database for the city
 * (the location stand-in gives no city, so the first city of the data); a video plays and lists its
 * DianPing businesses; a shop's O2O page is collected, shared, and listed and removed in
 * Mine -> favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static <T extends android.app.Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(view, texts);
		return texts;
	}

	/** Idles the main looper until the condition holds (the app's workers run meanwhile). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void foodFromHomeToAShopCollectedInFavouritesAndRemoved() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		AppStart.dataDir(app);
		FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		FindJobTest.wifi("home");
		AppStart.run(2);
		home.findViewById(R.id.id_main_item_food).performClick();
		FoodVideoActivity food = started(FoodVideoActivity.class);
		final ListView foods = (ListView) food.findViewById(R.id.food_video_activity_list);
		await(() -> foods.getVisibility() == View.VISIBLE);
		assertEquals("广州", ((TextView) food.findViewById(R.id.food_video_activity_choice)).getText().toString());
		List<String> rows = texts(foods);
		assertTrue(rows.toString(), rows.contains("天河点心铺") && rows.contains("8.5折打折券")
				&& rows.contains("早茶一盅两件") && !rows.contains("福田粥铺"));

		// a video: its player and the DianPing businesses for its keyword
		foods.getChildAt(2).findViewById(R.id.food_video_item_buy).performClick();
		FoodInfoActivity info = started(FoodInfoActivity.class);
		assertNotNull(info.getSupportFragmentManager().findFragmentByTag("FoodPlayerFragment"));
		final ListView businesses = (ListView) info.findViewById(R.id.food_info_list);
		await(() -> businesses.getAdapter() != null);
		assertEquals("[老广茶楼, 天河路 100 号]", texts(businesses).subList(0, 2).toString());
		businesses.getChildAt(0).findViewById(R.id.food_info_item_buy).performClick();
		Intent dianping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://api.dianping.com/h5/shop/6001", dianping.getStringExtra("url"));
		assertTrue(fetch(dianping.getStringExtra("url")).contains("<title>老广茶楼</title>"));

		// a shop: its O2O page from the resource server, collected and shared
		foods.getChildAt(0).findViewById(R.id.food_video_item_buy).performClick();
		ShopInfoActivity shop = started(ShopInfoActivity.class);
		CordovaWebView page = ReflectionHelpers.getField(shop, "appView");
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/portal/ui/o2o/detail_ard.html?shop_id=101"));
		assertTrue(fetch(url).contains("天河点心铺"));
		shop.onLoadEnd(page, url);
		shop.findViewById(R.id.webview_activity_collect).performClick();
		assertTrue(FoodManager.getInstance().hasCollected(101));
		shop.onReceivedTitle(page, "天河点心铺");
		shop.findViewById(R.id.webview_activity_share).performClick();
		AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(6, sheet.getListView().getAdapter().getCount());
		shadowOf(sheet).clickOnItem(0);
		assertTrue(!sheet.isShowing());

		// Mine -> favourites lists it; select all, delete
		home.findViewById(R.id.id_tab_my).performClick();
		AppStart.run(1);
		home.findViewById(R.id.mine_myfavorites_root).performClick();
		CollectedShopActivity favourites = started(CollectedShopActivity.class);
		final ListView list = (ListView) favourites.findViewById(R.id.collect_shop_activity_list);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list).contains("天河点心铺"));
		favourites.findViewById(R.id.collect_shop_activity_history_edit_btn).performClick();
		favourites.findViewById(R.id.collect_shop_activity_del_btn).performClick();
		favourites.findViewById(R.id.collect_shop_activity_del_btn).performClick();
		final View none = favourites.findViewById(R.id.collect_shop_activity_found);
		await(() -> none.getVisibility() == View.VISIBLE);
		assertTrue(!FoodManager.getInstance().hasCollected(101));
	}

	@Test
	public void aVideoWithoutDianPingBusinessesShowsTheErrorTextWhichRetries() throws Exception {
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		AppStart.dataDir(RuntimeEnvironment.getApplication());
		com.pelneren.qkmedia.MyApplication.init(RuntimeEnvironment.getApplication());
		FoodManager.getInstance().requestFoodListSync();
		FoodVideo video = null;
		for (Object item : FoodManager.getInstance().getFoodList()) {
			if (item instanceof FoodVideo && "酿豆腐".equals(((FoodVideo) item).getKeyword())) {
				video = (FoodVideo) item;
			}
		}
		FoodInfoActivity info = Robolectric.buildActivity(FoodInfoActivity.class,
				new Intent().putExtra("foodVideo", video)).setup().get();
		final View error = info.findViewById(R.id.id_food_info_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, info.findViewById(R.id.food_info_list).getVisibility());
		error.performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.food_info_loading).getVisibility());
		await(() -> error.getVisibility() == View.VISIBLE);
	}
}
