package com.pelneren.qkmedia.testHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.AboutActivity;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The diagnostics screens, unlocked from About. */
@RunWith(RobolectricTestRunner.class)
public class TestHelperJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** Five taps on About's logo, then the passphrase. */
	private static void unlock(AboutActivity about, String passphrase) {
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.about_logo).performClick();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(passphrase);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps an item of the menu and waits for its answer dialog. */
	private static String item(TestHelper helper, int position) throws Exception {
		ShadowAlertDialog.reset();
		ListView list = helper.mListView;
		shadowOf(list).performItemClick(position);
		long end = System.currentTimeMillis() + 20000;
		while ((ShadowAlertDialog.getLatestAlertDialog() == null
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	@Test
	public void aboutUnlocksTheTestHelperAndItsItemsWork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:0f");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setDeviceId("860000000000001");

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		unlock(about, "芝麻开门");
		assertEquals("想蒙混过关，没门。。", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.toast_text)).getText().toString());
		assertNull(shadowOf(about).getNextStartedActivity());
		unlock(about, "对暗号：你妹");
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(TestHelper.class.getName(), next.getComponent().getClassName());
		TestHelper helper = Robolectric.buildActivity(TestHelper.class, next).setup().get();

		// the app's own serial stands for the IMSI where the code makes one; both stay the same
		assertEquals("IMSI: " + PhoneHelper.getIMSI(app), item(helper, 0));
		assertEquals("IMEI: " + PhoneHelper.getIMEI(app), item(helper, 1));
		assertEquals("MAC地址: AA-BB-CC-DD-EE-0F", item(helper, 2));
		// the gateway's device id and the internet check come from the resource stand-in
		String id = item(helper, 3);
		assertTrue(id, id.matches("设备ID: 02:00:00:00:00:\\p{XDigit}{2}"));
		String online = item(helper, 5);
		assertTrue(online, online.startsWith("检测外网结果: 外网通畅可用！"));
		assertEquals("资源地址ip: 127.0.0.1", item(helper, 6));

		// the app's own files: a text file opens as text, a database in the table list
		File notes = new File(app.getFilesDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		app.openOrCreateDatabase("db_difi", Context.MODE_PRIVATE, null).close();
		shadowOf(helper.mListView).performItemClick(4);
		Intent explore = shadowOf(helper).getNextStartedActivity();
		FileExploreActivity files = Robolectric.buildActivity(FileExploreActivity.class, explore).setup().get();
		assertEquals(TextViewActivity.class.getName(), open(files, "files", "notes.txt").getComponent().getClassName());
		files.onBackPressed();
		Intent db = open(files, "databases", "db_difi");
		assertEquals(DataBaseViewActivity.class.getName(), db.getComponent().getClassName());
		assertEquals(app.getDatabasePath("db_difi").getAbsolutePath(), db.getStringExtra("path"));

		// app settings and the device's status page are the system's and the browser's part
		shadowOf(helper.mListView).performItemClick(7);
		Intent settings = shadowOf(helper).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
		shadowOf(helper.mListView).performItemClick(8);
		assertEquals(Intent.ACTION_VIEW, shadowOf(helper).getNextStartedActivity().getAction());

		// the log switch
		helper.mSwitch.setChecked(true);
		assertTrue(MyLogger.isVisible);
		helper.mSwitch.setChecked(false);
		assertFalse(MyLogger.isVisible);
	}

	/** Opens the folder, then taps the file in it; gives what the browser started. */
	private static Intent open(FileExploreActivity files, String folder, String name) {
		tapNamed(files, folder);
		tapNamed(files, name);
		return shadowOf(files).getNextStartedActivity();
	}

	private static void tapNamed(FileExploreActivity files, String name) {
		String[] names = files.curFile.list();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				shadowOf(files.mListView).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " not in " + java.util.Arrays.toString(names));
	}
}
