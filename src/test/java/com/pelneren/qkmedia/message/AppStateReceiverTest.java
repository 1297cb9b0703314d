package com.pelneren.qkmedia.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelneren.qkmedia.data.AppStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppManager's download state and the system's install broadcasts reach the app screens through
 * an AppStateReceiver registered with an AppStateFilter.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStateReceiverTest {

	@Test
	public void packageIntentsReachTheProcessorUntilClosed() {
		final List<String> calls = new ArrayList<String>();
		AppStateReceiver receiver = new AppStateReceiver(new AppStateReceiver.AppStateProcessor() {
			@Override
			public void statusUpdated(String action, String pkg, int status, int progress) {
				calls.add(action + " " + pkg + " " + status + " " + progress);
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(receiver, new AppStateFilter());

		// as AppManager.sendDownloadBroadcaster builds it
		Intent status = new Intent("action_app_status", Uri.parse("package:com.example.game"));
		status.putExtra("extra_app_status", AppStatus.STATUS_DOWNLOADING.ordinal());
		status.putExtra("extra_app_progress", (2 << 8) | 45);
		app.sendBroadcast(status);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));
		shadowOf(Looper.getMainLooper()).idle();

		List<String> expected = new ArrayList<String>();
		expected.add("action_app_status com.example.game " + AppStatus.STATUS_DOWNLOADING.ordinal() + " " + ((2 << 8) | 45));
		expected.add(Intent.ACTION_PACKAGE_ADDED + " com.example.game " + AppStatus.STATUS_INSTALLED.ordinal() + " 100");
		expected.add(Intent.ACTION_PACKAGE_REMOVED + " com.example.old " + AppStatus.STATUS_UNINSTALLED.ordinal() + " 0");
		assertEquals(expected, calls);

		receiver.closeReciver();
		app.sendBroadcast(status);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, calls.size());
	}
}
