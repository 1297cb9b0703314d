package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.MovieActivity;
import com.pelneren.qkmedia.activity.VideoHisFavActivity;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.view.VideoItem;
import com.pelneren.qkmedia.view.VideoItem2;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Watch a video: Home -> 电影 (MovieActivity) lists the served videos (those getRes.php lists), one opens
 * VideoInfoActivity, which plays the CDN media and shows its description and series; it is kept
 * under history and favourites, where it can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** The device is on the bus Wi-Fi (the manifest's SSID), where the server's filelist counts. */
	static void onDifi(Context app) throws Exception {
		AppStart.onWifi(app);
		AppStart.dataDir(app);
		AppStart.mediaDecoder();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Difi");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@Test
	public void aServedVideoPlaysAndIsKeptUnderHistoryAndFavourites() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		onDifi(app);
		Activity movie = fromHome(R.id.id_main_item_movie, MovieActivity.class);
		List<String> texts = texts(movie, "城市之光");
		assertTrue(texts.toString(), texts.containsAll(List.of("城市之光", "海上钢琴师", "周末去哪儿", "熊猫的一天")));
		// the db still holds video 5, but the server's filelist no longer names it
		assertFalse(texts.contains("下架的旧片"));

		parent(find(movie, "周末去哪儿"), VideoItem.class).performClick();
		Intent open = shadowOf(movie).getNextStartedActivity();
		VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, open).setup().get();
		AppStart.run(1);
		// the served pre-roll ad first
		AppStart.pastAds();
		SurfaceView surface = (SurfaceView) info.findViewById(R.id.video_player_fragment_video_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		AppStart.run(2);
		MediaPlayer player = ReflectionHelpers.getField(
				info.getSupportFragmentManager().findFragmentByTag("VideoInfoActivity"), "mMediaPlayer");
		assertEquals("http://127.0.0.1:18082/qkmedia/videos/media/3.mp4", (String) ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		texts = texts(info);
		assertTrue(texts.toString(), texts.contains("城市周边的短途旅行，共两集。"));

		info.findViewById(R.id.video_player_fragment_favorite_btn).performClick();
		AppStart.run(1);
		for (int tag = 1; tag <= 2; tag++) {
			Activity list = Robolectric.buildActivity(VideoHisFavActivity.class,
					new Intent(app, VideoHisFavActivity.class).putExtra("tag", tag)).setup().get();
			assertTrue(texts(list, "周末去哪儿").contains("周末去哪儿"));
			list.findViewById(R.id.video_history_edit_btn).performClick();
			AppStart.run(1);
			parent(find(list, "周末去哪儿"), VideoItem2.class).performClick();
			list.findViewById(R.id.video_history_del_btn).performClick();
			AppStart.run(1);
			assertFalse(texts(list).contains("周末去哪儿"));
		}
	}

	/** Home (the launcher) with the given tile tapped: the screen that it opens. */
	static <T extends Activity> T fromHome(int tile, Class<T> screen) throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.pastAds();
		AppStart.run(1);
		home.findViewById(tile).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen's texts once the awaited one shows (the app's threads run up to ten seconds). */
	static List<String> texts(Activity activity, String awaited) throws Exception {
		for (int i = 0; i < 10 && !texts(activity).contains(awaited); i++) {
			AppStart.run(1);
		}
		return texts(activity);
	}

	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View parent(View view, Class<?> type) {
		while (!type.isInstance(view)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
