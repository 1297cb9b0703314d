package com.pelneren.qkmedia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pelneren.qkad.mgr.LogWrapperManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The usage log and the ad log keep their records and roll them into submit files; the
 * upload stops at the FTP account that nothing decodes, and the records stay.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLogJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** The text of the submit files under a log folder. */
	private static String submitted(File dir) throws Exception {
		StringBuilder all = new StringBuilder();
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				all.append(submitted(f));
			} else if (f.getName().startsWith("sub_")) {
				all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append('\n');
			}
		}
		return all.toString();
	}

	/** Waits until the submit files hold the text that many times. */
	public static int waitFor(File dir, String text, int times) throws Exception {
		String found = "";
		for (int i = 0; i < 100 && found.split(text, -1).length - 1 < times; i++) {
			AppStart.run(0);
			Thread.sleep(100);
			found = submitted(dir);
		}
		return found.split(text, -1).length - 1;
	}

	@Test
	public void recordsRollIntoSubmitFilesAndStayWhenTheUploadStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the log an earlier test's app started keeps that app's records
		ReflectionHelpers.setStaticField(ActionLog.class, "instans", null);
		AppStart.onWifi(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
		AppStart.run(2);

		// a module click on Home is a usage record; leaving the screen submits
		home.get().findViewById(R.id.id_main_item_car).performClick();
		AppStart.run(1);
		home.pause().stop();
		File usage = new File(ActionLog.getInstance().config.mDataDir);
		assertEquals(1, waitFor(usage, "car", 1));
		assertTrue(ActionLog.getInstance().log_thread.isAlive());

		// an ad shown is an ad record; the screen turning on submits (at most once a minute: a
		// minute has passed since the link-up's submit)
		ManagerPool.getMgr(LogWrapperManager.class).addShowLog("17", "splash", 1, "url",
				"http://127.0.0.1:18082/a", "http://127.0.0.1:18082/a");
		PlatformRunTime.getInstance().getRunTimeData().mLogLastSubmitTime.set(System.currentTimeMillis() - 60000);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(1, waitFor(new File(app.getFilesDir(), "Ads"), "splash", 1));

		// the upload stopped at the FTP account (logged); the next submit keeps the earlier file
		// (not counted as failed) and adds the new record
		home.restart().resume();
		home.get().findViewById(R.id.id_main_item_car).performClick();
		AppStart.run(2);
		home.pause().stop();
		assertEquals(2, waitFor(usage, "car", 2));
		assertTrue(ActionLog.getInstance().log_thread.isAlive());
	}
}
