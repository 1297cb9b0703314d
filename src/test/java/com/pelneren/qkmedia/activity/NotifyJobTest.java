package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.MainFragment;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.system.StateMachine;
import com.tencent.android.tpush.XGPushManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notification's click and the status notification's click. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** NotifyActivity opened as XG opens it for a click on a notification with this custom content. */
	private static NotifyActivity clicked(String customContent) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, NotifyActivity.class);
		if (customContent != null) {
			intent.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, customContent);
		}
		return Robolectric.buildActivity(NotifyActivity.class, intent).setup().get();
	}

	@Test
	public void pushActionsPickTheEntryOrStayOnTheNotice() throws Exception {
		String[][] cases = {{"net", "0"}, {"video", "6"}, {"game", "4"}, {"webgame", "1"}, {"lottery", "0"}};
		for (String[] c : cases) {
			NotifyActivity notify = clicked("{\"action\":\"" + c[0] + "\"}");
			Intent main = shadowOf(notify).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals(c[0], Integer.parseInt(c[1]), main.getIntExtra("entry_flag", -1));
			assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			assertTrue(notify.isFinishing());
		}
		// bad JSON, no action, empty content, no click result: the notice layout stays
		for (String content : new String[] {"{action:", "{\"param\":\"1\"}", "", null}) {
			NotifyActivity notify = clicked(content);
			assertNull(shadowOf(notify).getNextStartedActivity());
			assertFalse(notify.isFinishing());
		}
	}

	@Test
	public void clicksOpenTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);

		// a push about the net opens the home screen on its main tab
		Intent entry = shadowOf(clicked("{\"action\":\"net\"}")).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, entry).setup().get();
		AppStart.run(2);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_main_tab_content) instanceof MainFragment);
		main.finish();

		// the bus network's status notification, shown while the app is not in front, opens the app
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
		Notification notification = shadowOf(service[0]).getLastForegroundNotification();
		assertNotNull(notification);
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HappyBusService.ServiceCmd.CMD_CLICK_NOTIFICATION, click.getIntExtra("cmd", -1));
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		app.startService(click);
		AppStart.run(1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}
}
