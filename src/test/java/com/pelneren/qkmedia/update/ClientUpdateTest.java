package com.pelneren.qkmedia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.SettingActivity;
import com.pelneren.qkmedia.system.ClientManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ResourceServer;

/**
 * The client update: ver.txt of the resource server against the installed version (the
 * manifest's 1.0), the update dialog on Home, ClientUpdateService's download of the APK (Range,
 * from where a partial file stopped) and the installer; a declined forced update closes the app;
 * Settings -> update says "no new version" and a failed check or download takes the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {

	private static final String APK = "http://127.0.0.1:18082/qkmedia/client/qkmedia_1.1.apk";

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static void serve(String version, String apkUrl, boolean force) throws IOException {
		ResourceServer.put("res", "/qkmedia/client/ver.txt", "{\"version\":\"" + version + "\",\"apkUrl\":\""
				+ apkUrl + "\",\"description\":\"修复若干问题\",\"isForceUpdate\":" + force + "}");
	}

	/** Home after its update check, with the update dialog it shows (ver.txt above 1.0). */
	private static Dialog home(ActivityController<MainActivity>[] controller) throws Exception {
		controller[0] = Robolectric.buildActivity(MainActivity.class).setup();
		AppStart.run(4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.client_update_version)).getText().toString().matches(".*1\\.[12].*"));
		return dialog;
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static Intent installer(Context app) {
		Intent intent;
		while ((intent = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void newerVersionsAreDownloadedFromWhereTheyStoppedAndHandedToTheInstaller() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		AppStart.dataDir(app);
		serve("1.1", APK, false);
		byte[] apk = Files.readAllBytes(new File("stubs/server/data/cdn/qkmedia/client/qkmedia_1.1.apk").toPath());
		File partial = new File(ClientManager.getInstance().getApkDir(), "update_1.1.apk.tmp");
		Files.write(partial.toPath(), Arrays.copyOf(apk, 1000));
		@SuppressWarnings("unchecked")
		ActivityController<MainActivity>[] home = new ActivityController[1];
		home(home).findViewById(R.id.client_btn_update).performClick();
		AppStart.run(3);
		Intent install = installer(app);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(new File(ClientManager.getInstance().getApkDir(), "update_1.1.apk"), file);
		assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
		assertTrue(ResourceServer.served().contains("/qkmedia/client/qkmedia_1.1.apk 206"));

		// later in the same run a forced update, from a host that holds its APK back a while:
		// declined, it closes the app; accepted, the service (stopped after the first update) is
		// made afresh, reports its progress until the download is done and installs it
		CountDownLatch held = new CountDownLatch(1);
		HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cdn.createContext("/qkmedia_1.2.apk", exchange -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				return;
			}
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		cdn.start();
		try {
			serve("1.2", "http://127.0.0.1:" + cdn.getAddress().getPort() + "/qkmedia_1.2.apk", true);
			home(home).cancel();
			AppStart.run(1);
			assertTrue(home[0].get().isFinishing());

			// a partial file of an earlier try, which this host's whole-file answer replaces
			File stale = new File(ClientManager.getInstance().getApkDir(), "update_1.2.apk.tmp");
			Files.write(stale.toPath(), Arrays.copyOf(apk, 1000));
			home(home).findViewById(R.id.client_btn_update).performClick();
			TextView state = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_dlg_state);
			AppStart.run(2);
			held.countDown();
			// the service broadcasts its progress once a second until the download is done
			for (int i = 0; i < 10 && !state.getText().toString().endsWith("100%"); i++) {
				AppStart.run(1);
			}
			assertTrue(state.getText().toString().endsWith("100%"));
			File installed = new File(ClientManager.getInstance().getApkDir(), "update_1.2.apk");
			assertEquals(installed.getPath(), installer(app).getData().getPath());
			assertTrue(Arrays.equals(apk, Files.readAllBytes(installed.toPath())));
		} finally {
			cdn.stop(0);
		}
	}

	@Test
	public void settingsSaysNoNewVersionAndFailuresTakeTheErrorPath() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		AppStart.dataDir(app);
		serve("1.0", APK, false);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_update_view).performClick();
		AppStart.run(2);
		assertEquals(app.getString(R.string.client_update_is_least), toast());

		ResourceServer.put("res", "/qkmedia/client/ver.txt", null);
		settings.findViewById(R.id.setting_update_view).performClick();
		AppStart.run(2);
		assertEquals(app.getString(R.string.client_update_check_fail), toast());

		serve("1.3", "http://127.0.0.1:18089/qkmedia/client/qkmedia_1.3.apk", false);
		settings.findViewById(R.id.setting_update_view).performClick();
		AppStart.run(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.client_btn_update).performClick();
		AppStart.run(3);
		assertFalse(ClientUpdateService.isDownloading);
		assertEquals(null, installer(app));
	}

	private static UpdateVerInfo info(String version) {
		UpdateVerInfo info = new UpdateVerInfo();
		info.version = version;
		info.apkUrl = "http://127.0.0.1/update.apk";
		return info;
	}

	@Test
	public void onlyANewerVersionIsOfferedAndAnIgnoredOneOnlyOnRequest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(ClientUpdate.CheckState.noNewVersion, ClientUpdate.getCheckState(context, info("1.0"), false));
		assertEquals(ClientUpdate.CheckState.noNewVersion, ClientUpdate.getCheckState(context, info("1.0.0"), true));
		assertEquals(ClientUpdate.CheckState.noNewVersion, ClientUpdate.getCheckState(context, info("0.9.9"), false));
		assertEquals(ClientUpdate.CheckState.hasNewVersion, ClientUpdate.getCheckState(context, info("1.0.1"), false));

		ClientUpdate.setIgnore(context, "1.1", true);
		assertEquals(ClientUpdate.CheckState.ignoreThisVersion, ClientUpdate.getCheckState(context, info("1.1"), false));
		assertEquals(ClientUpdate.CheckState.hasNewVersion, ClientUpdate.getCheckState(context, info("1.1"), true));
		assertEquals(ClientUpdate.CheckState.hasNewVersion, ClientUpdate.getCheckState(context, info("1.2"), false));
	}

	@Test
	public void verTxtIsReadAsJsonAndAnythingElseFails() throws Exception {
		final String[] body = { "{\"version\":\"2.1.0\",\"apkUrl\":\"http://h/qkmedia_2.1.0.apk\","
				+ "\"description\":\"fixes\",\"isForceUpdate\":true}" };
		final int[] status = { 200 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ver.txt", exchange -> {
			byte[] bytes = body[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(status[0], bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ver.txt";
			UpdateVerInfo info = ClientUpdate.requestVerInfo(url);
			assertEquals("2.1.0", info.version);
			assertEquals("http://h/qkmedia_2.1.0.apk", info.apkUrl);
			assertEquals("fixes", info.description);
			assertEquals(true, info.isForceUpdate);

			body[0] = "{\"description\":\"no version\"}";
			assertFails(url);
			status[0] = 404;
			assertFails(url);
		} finally {
			server.stop(0);
		}
	}

	private static void assertFails(String url) {
		try {
			ClientUpdate.requestVerInfo(url);
			fail("no UpdateVerInfo expected");
		} catch (IOException expected) {
			assertFalse(expected.getMessage().isEmpty());
		}
	}
}
