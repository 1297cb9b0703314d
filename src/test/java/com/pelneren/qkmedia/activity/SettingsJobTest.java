package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.xunwei.activity.FeedBackActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the rest, from the bus app's home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> type, Intent started) throws Exception {
		assertNotNull(started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, started).setup().get();
		AppStart.run(1);
		return activity;
	}

	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void settingsFromHomeAndMine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = home.get();
		AppStart.run(2);

		// the status notification of the bus network: the service shows it two minutes after
		// the first signal while the app is not in front
		final HappyBusService[] service = new HappyBusService[1];
		app.bindService(new Intent(app, HappyBusService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = ((HappyBusService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		AppStart.run(1);
		// the network manager's report once the bus network is found (its scan is the bus job's part)
		service[0].showNotifacation(StateMachine.FIND_DIFI);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		AppStart.run(1);
		assertNotNull(shadowOf(service[0]).getLastForegroundNotification());

		// MENU on Home opens settings
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		SettingActivity settings = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(texts(settings).contains("当前版本：1.0"));

		// the notification switch hides the notification, and shows it again
		tap(settings.deskSwitch);
		AppStart.run(1);
		assertNull(shadowOf(service[0]).getLastForegroundNotification());
		tap(settings.deskSwitch);
		AppStart.run(1);
		assertNotNull(shadowOf(service[0]).getLastForegroundNotification());

		// share the app: a platform picked on the share sheet completes
		settings.share.performClick();
		AppStart.run(1);
		ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		sheet.clickOnItem(0);
		AppStart.run(1);
		assertEquals("分享成功", toast());

		// about shows the version
		settings.about.performClick();
		AboutActivity about = open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("当前版本号：1.0", about.version.getText().toString());

		// a new user's button is login: no session, so the login screen opens
		assertEquals("登录/注册", settings.logout.getText().toString());
		settings.logout.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());

		// exit: MainActivity with finish=true closes the app
		settings.exitProcess();
		Intent exit = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		home.newIntent(exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mineAndHomeItems() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		AppStart.run(2);

		// Home -> 租车 is not online yet; Home -> 客服 dials the support number
		main.findViewById(R.id.id_main_item_car).performClick();
		assertEquals(main.getString(R.string.str_not_online), toast());
		main.findViewById(R.id.id_main_item_customer).performClick();
		CustomerActivity customer = open(CustomerActivity.class, shadowOf(main).getNextStartedActivity());
		customer.findViewById(R.id.suggestion_phone_ico).performClick();
		Intent dial = shadowOf(customer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());

		// Mine -> help
		main.findViewById(R.id.id_tab_my).performClick();
		AppStart.run(1);
		main.findViewById(R.id.mine_question_root).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/help.html", help.getStringExtra("url"));
		WebViewActivity page = open(WebViewActivity.class, help);
		AppStart.run(3);
		// the page is loaded, not run (Robolectric's WebView): shown, with no error image
		assertEquals(View.VISIBLE, page.root.getVisibility());
		assertEquals(View.INVISIBLE, page.errorView.getVisibility());

		// Mine -> feedback: the SDK opens the app's conversation screen; an empty message is
		// refused, a sent one is listed again when the screen reopens
		main.findViewById(R.id.mine_suggestion_root).performClick();
		Intent conversation = shadowOf(app).getNextStartedActivity();
		conversation.setComponent(new ComponentName(app, app.getPackageManager()
				.resolveActivity(conversation, 0).activityInfo.name));
		FeedBackActivity feedback = open(FeedBackActivity.class, conversation);
		EditText edit = (EditText) feedback.findViewById(R.id.activity_umeng_fb_edit);
		feedback.findViewById(R.id.activity_umeng_fb_submit).performClick();
		assertEquals("先写点意见吧", toastOfFood());
		edit.setText("车上的网很快");
		feedback.findViewById(R.id.activity_umeng_fb_submit).performClick();
		AppStart.run(1);
		assertEquals("", edit.getText().toString());
		feedback.finish();
		FeedBackActivity again = open(FeedBackActivity.class, conversation);
		List<String> listed = new ArrayList<String>();
		AppStart.texts(again.findViewById(R.id.activity_umeng_fb_list), listed);
		assertTrue(listed.toString(), listed.contains("车上的网很快"));
	}

	private static String toastOfFood() {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(ShadowToast.getLatestToast().getView(), texts);
		return texts.isEmpty() ? null : texts.get(0);
	}
}
