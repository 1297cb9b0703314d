package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.constant.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The intro video opened from About and Settings: it plays from the resource host, closes on
 * an error such as a missing file, and is recorded as played only when it ends.
 */
@RunWith(RobolectricTestRunner.class)
// The manifest's application (xunwei.MyApplication): the screen reads the hosts through it.
public class PlayerActivityTest {

	@Test
	public void introIsRecordedOnlyWhenPlayedToTheEnd() {
		PlayerActivity failed = Robolectric.setupActivity(PlayerActivity.class);
		ShadowVideoView video = shadowOf((VideoView) failed.findViewById(R.id.activity_player_video));
		assertEquals("http://127.0.0.1:18092" + PlayerActivity.DES_VIDEO, video.getVideoURIString());
		video.getOnErrorListener().onError(null, 1, 0);
		assertTrue(failed.isFinishing());
		assertFalse(MyPreference.getIsPlayDesVideo(failed));

		PlayerActivity played = Robolectric.setupActivity(PlayerActivity.class);
		shadowOf((VideoView) played.findViewById(R.id.activity_player_video)).getOnCompletionListener().onCompletion(null);
		assertTrue(played.isFinishing());
		assertTrue(MyPreference.getIsPlayDesVideo(played));
	}
}
