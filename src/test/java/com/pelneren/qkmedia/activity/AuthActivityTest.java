package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.BusServer;

/**
 * Get online on the bus network (7/3 sync, the ad, 7/1 open); off it, "Difi not found"; the
 * same from the food app's bus button.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** Home -> 上网: the wifi item opens AuthActivity, which runs until it closes itself. */
	static Activity auth(Activity main) throws Exception {
		main.findViewById(R.id.id_main_item_wifi).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
	}

	/** The app's delayed messages come due (the main looper's clock is Robolectric's). */
	static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String home(Activity main) {
		return texts(main).toString();
	}

	/** Runs the app until Home shows the text, a served ad of the way playing on the looper's clock. */
	static void awaitHome(Activity main, String text) throws Exception {
		for (int i = 0; i < 8 && !home(main).contains(text); i++) {
			AppStart.run(1);
			AppStart.pastAds();
		}
	}

	/** A new app on a Wi-Fi network with the phone logged in (the SMS code is the server's part). */
	static Context loggedIn(String phone) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.reset();
		AppStart.onWifi(app);
		AppStart.mediaDecoder();
		ProtocolManager.getInstance().getVcode(phone, VCodeType.sms);
		AccountManager.getInstance().loginVCode(phone, BusServer.code(phone));
		return app;
	}

	@Test
	public void getsOnlineOnTheBusNetworkOnly() throws Exception {
		Context app = loggedIn("13900139000");

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		AppStart.run(2);
		// off the bus network: not found, and the item turns to the lottery
		Activity off = auth(main);
		AppStart.run(7);
		assertTrue(texts(off).toString(), texts(off).contains("Wi-Fi连接失败"));
		later(4);
		assertTrue(off.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, AuthActivity.class), Activity.RESULT_CANCELED, null);
		AppStart.run(1);
		assertTrue(home(main), home(main).contains("opps!先去豪礼试试手气吧～"));

		// the bus comes in range: found, connected when asked, synced, ad, opened
		AppStart.onBus(app, "Difi", false);
		AppStart.run(1);
		assertEquals(StateMachine.FIND_DIFI, NetworkManager.getInstance().getCurrentStateMachine());
		main.findViewById(R.id.id_main_item_wifi).performClick(); // the lottery once more
		shadowOf(main).getNextStartedActivity();
		AppStart.run(1);
		Activity on = auth(main);
		awaitHome(main, "已连2G 网速较慢");
		assertTrue(texts(on).toString(), texts(on).contains("认证成功，可以上网了"));
		assertEquals(StateMachine.AUTHED, NetworkManager.getInstance().getCurrentStateMachine());
		assertEquals(BusServer.NET_AUTHED | BusServer.STEP_OPEN, NetworkManager.getInstance().netState.netState);
		assertTrue(home(main), home(main).contains("已连2G 网速较慢"));
		// HappyBusService's notification, held back two minutes at the first signal, shows it
		later(121);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(R.drawable.ok_internet, shown.get(shown.size() - 1).icon);
	}

	/** The food app's bus button opens InternetActivity (the same Home); authed, the food app says so. */
	@Test
	@Config(shadows = AppStart.BindCreates.class)
	public void theFoodAppsBusButtonGetsOnlineThroughInternetActivity() throws Exception {
		Context app = loggedIn("13900139001");

		com.pelneren.xunwei.activity.MainActivity food = Robolectric.buildActivity(
				com.pelneren.xunwei.activity.MainActivity.class).setup().get();
		AppStart.run(1);
		ImageView busButton = (ImageView) food.findViewById(R.id.titlebar_right_btn);
		assertEquals(R.mipmap.ico_wifi, shadowOf(busButton.getDrawable()).getCreatedFromResId());
		busButton.performClick();
		ShadowActivity.IntentForResult bus = shadowOf(food).getNextStartedActivityForResult();
		assertEquals(888, bus.requestCode);
		InternetActivity internet = Robolectric.buildActivity(InternetActivity.class, bus.intent).setup().get();
		AppStart.run(2);
		// off the bus network: not found
		Activity off = auth(internet);
		AppStart.run(7);
		assertTrue(texts(off).toString(), texts(off).contains("Wi-Fi连接失败"));
		shadowOf(internet).receiveResult(new Intent(internet, AuthActivity.class), Activity.RESULT_CANCELED, null);
		AppStart.run(1);
		assertTrue(home(internet), home(internet).contains("未发现Difi 豪礼试手气"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(internet).getResultCode());

		// on the bus network: 上网, the auth screens, and back in the food app
		AppStart.onBus(app, "Difi", false);
		AppStart.run(1);
		Activity on = auth(internet);
		awaitHome(internet, "已连2G 网速较慢");
		assertTrue(texts(on).toString(), texts(on).contains("认证成功，可以上网了"));
		shadowOf(internet).receiveResult(new Intent(internet, AuthActivity.class), Activity.RESULT_CANCELED, null);
		internet.onBackPressed();
		assertTrue(internet.isFinishing());
		shadowOf(food).receiveResult(bus.intent, shadowOf(internet).getResultCode(), null);
		assertEquals("上网认证成功", com.pelneren.xunwei.Xw.toast());
	}
}
