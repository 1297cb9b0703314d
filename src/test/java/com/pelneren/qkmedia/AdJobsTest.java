package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.mgr.ADManager;
import com.pelneren.qkad.mgr.DBDataManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.activity.WebViewActivity;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.data.VideoCollocation;
import com.pelneren.qkmedia.log.UsageLogJobTest;
import com.pelneren.qkmedia.system.ClientManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad platform's jobs from the launcher with the resource server stand-in: the splash ad,
 * the player's pre-roll, my apps and the background install.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private Context app;

	/** A new application: the ad platform of an earlier test (its databases, its managers) goes. */
	@Before
	public void newApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppStart.reset();
		AppStart.dataDir(app);
		AppStart.onWifi(app);
		StatusBoard.setInited(false);
		ReflectionHelpers.setStaticField(ManagerPool.class, "mAllMgrs", null);
		ReflectionHelpers.setStaticField(ManagerPool.class, "isInited", false);
		ReflectionHelpers.setStaticField(DBManager.class, "mDBMgrs", new HashMap<String, DBManager>());
		ReflectionHelpers.setStaticField(ClientManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.pelneren.qkmedia.system.AppManager.class, "instance", null);
	}

	/** The launcher starts; waits until the ad platform holds the served ads. */
	MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 20 && !(StatusBoard.isInited() && ads().isHaveADs(ADLoc.LOC_APP_START)); i++) {
			AppStart.run(1);
		}
		assertTrue(ads().isHaveADs(ADLoc.LOC_APP_START));
		return main;
	}

	static ADManager ads() {
		return ManagerPool.getMgr(ADManager.class);
	}

	static void runFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void splashShowsTheServedAdThenHome() throws Exception {
		MainActivity first = start();
		// the first start had no ads yet: home at once
		assertEquals(View.VISIBLE, first.findViewById(R.id.main_layout).getVisibility());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.main_layout).getVisibility());
		runFor(2);
		assertEquals(View.GONE, main.findViewById(R.id.main_layout).getVisibility());
		// a click takes the ad's action: its page in the app's web view
		main.findViewById(com.pelneren.qkad.R.id.adpic_details).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(),
				app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
		assertEquals("http://127.0.0.1:18081/portal/ui/o2o/find.html", page.getStringExtra("url"));
		// after its three seconds, home
		runFor(1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout).getVisibility());
	}

	@Test
	public void preRollPlaysBeforeTheFilm() throws Exception {
		start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Video video = new Video();
		video.name = "城市之光";
		VideoCollocation film = new VideoCollocation();
		film.setUrl("videos/media/1.mp4");
		video.collocations = new ArrayList<VideoCollocation>(Arrays.asList(film));
		Activity player = Robolectric.buildActivity(VideoInfoActivity.class,
				new Intent(app, VideoInfoActivity.class).putExtra("video", video)).setup().get();
		ViewGroup adArea = (ViewGroup) player.findViewById(R.id.video_player_fragment_ad_area);
		runFor(1);
		assertEquals(1, adArea.getChildCount());
		runFor(3);
		assertEquals(0, adArea.getChildCount());
	}

	@Test
	public void myAppsDownloadsAnAppAdAndInstallsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = start();
		main.findViewById(R.id.id_tab_my).performClick();
		AppStart.run(1);
		main.findViewById(R.id.mine_myapp_root).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MyAppFragmentActivity myApps = Robolectric.buildActivity(MyAppFragmentActivity.class, intent).setup().get();
		AppStart.run(1);

		// not downloaded: the app of the served app ads
		ListView apps = (ListView) myApps.findViewById(com.pelneren.qkad.R.id.app_fragment_List);
		assertEquals(1, apps.getAdapter().getCount());
		List<String> texts = new ArrayList<String>();
		AppStart.texts(apps.getAdapter().getView(0, null, apps), texts);
		assertTrue(texts.toString(), texts.contains("城市地图"));
		// off the bus Wi-Fi the download is asked first
		apps.performItemClick(apps, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(com.pelneren.qkad.R.id.positiveButton).performClick();
		for (int i = 0; i < 10 && downloaded().isEmpty(); i++) {
			AppStart.run(1);
		}
		List<DownloadData> done = downloaded();
		assertEquals(1, done.size());
		assertEquals("城市地图", done.get(0).dlName);
		// the ad log has the download as a success (2), not a pause (1)
		PlatformRunTime.getInstance().getRunTimeData().mLogLastSubmitTime.set(System.currentTimeMillis() - 60000);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(1, UsageLogJobTest.waitFor(new File(app.getFilesDir(), "Ads"), ",d,2,", 1));

		// downloaded: install hands the APK to the installer; the installed app's ad goes
		myApps.findViewById(com.pelneren.qkad.R.id.myapp_downloaded_btn).performClick();
		AppStart.run(1);
		assertEquals("1", ((android.widget.TextView) myApps.findViewById(com.pelneren.qkad.R.id.myapp_downloaded_num)).getText().toString());
		View downloadedPage = myApps.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + com.pelneren.qkad.R.id.myapp_pager + ":2").getView();
		ListView list = (ListView) downloadedPage.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(com.pelneren.qkad.R.id.download_item_btn).performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).exists());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.citymap";
		shadowOf(app.getPackageManager()).installPackage(installed);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.citymap")));
		AppStart.run(1);
		assertTrue(downloaded().isEmpty());
		assertNull(ads().getADData(ADLoc.LOC_VIDEO_PAUSE));
		// back on the recommended page: the installed app is no longer offered
		myApps.findViewById(com.pelneren.qkad.R.id.myapp_undownload_btn).performClick();
		AppStart.run(1);
		assertEquals(0, apps.getAdapter().getCount());
	}

	static List<DownloadData> downloaded() {
		List<DownloadData> done = ManagerPool.getMgr(DBDataManager.class).getDownloadedData();
		return done == null ? new ArrayList<DownloadData>() : done;
	}

	@Test
	public void busWifiDownloadsTheAutoAppAndOffersItsInstall() throws Exception {
		// the switch, off in the manifest, is on for this test
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("AUTO_APP_SWITCH", true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppStart.run(1);
		AppStart.onBus(app, "Difi", true);
		AppStart.run(2);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/com.example.citymap.apk");
		for (int i = 0; i < 15 && !apk.exists(); i++) {
			AppStart.run(1);
		}
		AppStart.run(1);
		assertTrue(apk.exists());
		Intent shortcut = shortcut("com.android.launcher.action.INSTALL_SHORTCUT", apk);
		assertEquals("城市地图", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// installed: the shortcut goes
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.citymap")));
		AppStart.run(1);
		assertNotNull(shortcut("com.android.launcher.action.UNINSTALL_SHORTCUT", apk));
	}

	/** The last launcher broadcast of the action whose shortcut opens the file. */
	static Intent shortcut(String action, File apk) {
		Intent found = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			Intent open = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (action.equals(sent.getAction()) && open != null && Uri.fromFile(apk).equals(open.getData())) {
				found = sent;
			}
		}
		return found;
	}
}
