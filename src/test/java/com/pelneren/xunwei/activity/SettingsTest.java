package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.Xw;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Settings' about and its intro video; logging out from the mine page (feedback: qkmedia SettingsJobTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aboutOpensTheIntroVideoThatClosesWhenTheHostLacksIt() throws Exception {
		Xw.app();
		AppStart.mediaDecoder();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Xw.click(settings, R.id.activity_setting_about_us);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		Xw.click(about, R.id.id_about_des);
		Intent intro = shadowOf(about).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intro.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intro).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.activity_player_video));
		// the VideoView opens its URI with the device's decoder and reports a failed open, as VideoView does
		try {
			new MediaPlayer().setDataSource(video.getVideoURIString());
		} catch (IllegalArgumentException failed) {
			video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		assertTrue(player.isFinishing());
	}

	@Test
	public void logoutFromMinePage() throws Exception {
		Xw.login("13900000120");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(1);
		home.findViewById(R.id.actionbar_back).performClick();
		AppStart.run(1);
		home.findViewById(R.id.fragment_mine_unlogin_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), "退出").performClick();
		AppStart.run(1);
		assertTrue(MyApplication.getInstance().isNewUser());
		assertFalse(home.findViewById(R.id.fragment_mine_unlogin_btn).isShown());
	}
}
