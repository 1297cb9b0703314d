package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.Xw;
import com.pelneren.xunwei.data.Share;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A flavour is shared from its detail: the share screen over a blurred shot, then the platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void aFlavourIsSharedOverItsBlurredScreen() throws Exception {
		Xw.app();
		FlavorInfoActivity detail = Robolectric.buildActivity(FlavorInfoActivity.class,
				new Intent().putExtra("flavorId", 6L)).setup().get();
		AppStart.run(1);
		Xw.click(detail, R.id.actionbar_share);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		intent.setExtrasClassLoader(Share.class.getClassLoader());
		Share share = intent.getParcelableExtra("share");
		assertEquals("蟹黄小笼", share.title);
		assertEquals("http://127.0.0.1:18092/img/f6_s.png", share.image);

		final List<Object> posted = new ArrayList<Object>();
		SnsPostListener watch = new SnsPostListener() {
			public void onStart() {
			}

			public void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity) {
				posted.add(platform);
				posted.add(code);
			}
		};
		UMServiceFactory.getUMSocialService("com.umeng.share").registerListener(watch);
		try {
			CustomShareActivity screen = Robolectric.buildActivity(CustomShareActivity.class, intent).setup().get();
			AppStart.run(1);
			assertTrue(((ImageView) screen.findViewById(R.id.share_blur_image)).getDrawable() instanceof BitmapDrawable);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.share_view).getVisibility());
			Xw.click(screen, R.id.share_btn_qq);
			assertEquals(2, posted.size());
			assertEquals(SHARE_MEDIA.QQ, posted.get(0));
			assertEquals(200, posted.get(1));
		} finally {
			UMServiceFactory.getUMSocialService("com.umeng.share").unregisterListener(watch);
		}
	}
}
