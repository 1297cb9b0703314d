package com.pelneren.qkad.adview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.pelneren.qkad.R;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.mgr.DBDataManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.view.ADView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad views that ADView builds for a slot, as their hosts rely on them: the start picture ends
 * the splash after its time or at once without ads, a before-play video reports its end or its
 * error. The ad platform is started the way QkadService does it, with the ads in its database.
 */
@RunWith(RobolectricTestRunner.class)
public class ADViewTest {

	/** The events in the order the view reported them. */
	static class Events extends ADViewCallBack {
		final List<String> list = new ArrayList<String>();

		@Override
		public void onNotADs() {
			list.add("notADs");
		}

		@Override
		public void onFinishBySelf() {
			list.add("finishBySelf");
		}

		@Override
		public void onError() {
			list.add("error");
		}

		@Override
		public void onFinishShowAD() {
			list.add("finishShow");
		}
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static ADData ad(String loc, String type, int duration, String media) {
		ADData ad = new ADData();
		ad.adid = "a1";
		ad.loc = loc;
		ad.type = type;
		ad.duration = duration;
		ad.type_extra = media;
		ad.isValib = true;
		return ad;
	}

	/** What QkadService and its worker do before ads can be shown, then the ad in the database. */
	private static void startPlatform(ADData ad) {
		PlatformRunTime.getInstance().setContext(context());
		ManagerPool.init(context());
		ManagerPool.getMgr(DBDataManager.class);
		Dao<ADData> table = DBManager.create(context(), "akad", 1).getDao(ADData.class);
		table.deleteAll();
		table.insert(ad);
		StatusBoard.setInited(true);
	}

	@Before
	public void dropOtherTestsPlatform() {
		// an earlier test's platform registered its receivers on that test's application
		StatusBoard.setInited(false);
		ReflectionHelpers.setStaticField(ManagerPool.class, "mAllMgrs", null);
		ReflectionHelpers.setStaticField(ManagerPool.class, "isInited", false);
	}

	@After
	public void stopPlatform() {
		StatusBoard.setInited(false);
		if (ManagerPool.isInited()) {
			ManagerPool.exit();
		}
	}

	private static void runFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void startPictureEndsTheSplashAfterItsTimeOrAtOnceWithoutAds() {
		// Before the platform has started there are no ads: the splash gives way at once.
		Events none = new Events();
		ADView.buildADView(context(), "ast").setADCallback(none);
		assertEquals("[notADs]", none.list.toString());

		startPlatform(ad("ast", "image", 3, "ads/start.jpg"));
		Events events = new Events();
		ADView adView = ADView.buildADView(context(), "ast");
		adView.setADCallback(events);
		runFor(2);
		assertEquals("[]", events.list.toString());
		runFor(1);
		assertEquals("[finishBySelf]", events.list.toString());
		runFor(5);
		assertEquals("[finishBySelf]", events.list.toString());
	}

	@Test
	public void skipEndsThePictureAndAClickGoesThroughADManager() {
		ADData ad = ad("ast", "image", 5, "ads/start.jpg");
		ad.action = "url";
		ad.action_extra = "http://127.0.0.1/page.html";
		startPlatform(ad);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Events events = new Events();
		ADView adView = ADView.buildADView(activity, "ast");
		adView.setADCallback(events);

		adView.findViewById(R.id.adpic_details).performClick();
		assertEquals("com.pelneren.qkmedia.webview",
				shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("[]", events.list.toString());
		adView.findViewById(R.id.adpic_skip_view).performClick();
		assertEquals("[finishBySelf]", events.list.toString());
		runFor(10);
		assertEquals("[finishBySelf]", events.list.toString());
	}

	@Test
	public void beforePlayVideoReportsItsEndOrItsError() {
		startPlatform(ad("vbp", "video", 2, "ads/before.mp4"));
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(ProtalHelper.fillADDataUrl("ads/before.mp4")),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		Events events = new Events();
		ADView adView = ADView.buildADView(context(), "vbp");
		adView.setADCallback(events);
		runFor(1);
		assertEquals("[]", events.list.toString());
		runFor(2);
		assertEquals("[finishShow]", events.list.toString());

		// No playable video here: the error is reported, and nothing follows it.
		stopPlatform();
		startPlatform(ad("vbp", "video", 2, "ads/missing.mp4"));
		Events failed = new Events();
		ADView broken = ADView.buildADView(context(), "vbp");
		broken.setADCallback(failed);
		runFor(5);
		assertEquals("[error]", failed.list.toString());
	}
}
