package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;

import com.pelneren.qkmedia.activity.MMLiveInfoActivity;
import com.pelneren.qkmedia.activity.MMVideoActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * MM live: Home -> 直播 lists the served channels (live/v1 and getRes.php?action=mm), and
 * one opens MMLiveInfoActivity, whose player plays the channel's stream from the CDN.
 */
@RunWith(RobolectricTestRunner.class)
public class MMLiveJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void aServedChannelOpensAndPlays() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		VideoJobTest.onDifi(app);
		Activity list = VideoJobTest.fromHome(R.id.id_main_item_mm, MMVideoActivity.class);
		List<String> texts = VideoJobTest.texts(list, "路况直播间");
		assertTrue(texts.toString(), texts.containsAll(List.of("小美的歌房", "路况直播间", "美食夜话")));

		View item = VideoJobTest.find(list, "路况直播间");
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> grid = (AdapterView<?>) item.getParent();
		grid.performItemClick(item, grid.getPositionForView(item), 0);
		MMLiveInfoActivity info = Robolectric.buildActivity(MMLiveInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		AppStart.run(1);
		assertTrue(VideoJobTest.texts(info).contains("早晚高峰的实时路况。"));
		SurfaceView surface = (SurfaceView) info.findViewById(R.id.mmlive_player_fragment_video_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		AppStart.run(2);
		MediaPlayer player = ReflectionHelpers.getField(
				info.getSupportFragmentManager().findFragmentByTag("MMLiveInfoActivity"), "mPlayer");
		assertEquals("http://127.0.0.1:18082/qkmedia/live/2.mp4",
				(String) ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}
}
