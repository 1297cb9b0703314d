package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.qkmedia.activity.AppInfoActivity;
import com.pelneren.qkmedia.activity.AppTaskActivity;
import com.pelneren.qkmedia.activity.GetPointVideoActivity;
import com.pelneren.qkmedia.activity.LoginActivity;
import com.pelneren.qkmedia.activity.LotteryActivity;
import com.pelneren.qkmedia.activity.MyAwardActivity;
import com.pelneren.qkmedia.activity.MyCouponActivity;
import com.pelneren.qkmedia.activity.ScreenShotActivity;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.LotteryAwards;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.data.VideoCollocation;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.request.PhoneInfo;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.LotteryManager;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.GuaGuaKa;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BusServer;
import standin.PointsCommands;

/**
 * The points jobs from their screens to the bus and resource server stand-ins and back: check-in,
 * the lottery with its share, my prizes, app tasks, ad videos, coupons and buying VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** Logs the phone in (as LoginActivity does; the SMS code is the server's part), or out. */
	static void login(String phone) throws Exception {
		AccountManager account = AccountManager.getInstance();
		if (account.getLoginState() != AccountManager.LoginState.NEW_USER) {
			account.logout();
			Thread.sleep(800);
		}
		if (phone != null) {
			ProtocolManager.getInstance().getVcode(phone, VCodeType.sms);
			account.loginVCode(phone, BusServer.code(phone));
		} else {
			// the device's anonymous session, as MainActivity's start keeps it
			byte[] session = ProtocolManager.getInstance().loginAnonymous(0, 1, PhoneInfo.build()).session;
			MyPreference.saveAnonymousSession(RuntimeEnvironment.getApplication(), UtilHelper.byteToHexString(session));
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		AppStart.dataDir(RuntimeEnvironment.getApplication());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		AppStart.run(3);
		return activity;
	}

	static void click(View root, int id) throws Exception {
		root.findViewById(id).performClick();
		AppStart.run(2);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String texts(View root) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(root, texts);
		return texts.toString();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static Activity lottery() throws Exception {
		Activity lottery = open(LotteryActivity.class, null);
		click(lottery.getWindow().getDecorView(), R.id.id_lottery_bill_close);
		return lottery;
	}

	@Test
	public void checkInAtTheLottery() throws Exception {
		login("13800138000");
		View screen = lottery().getWindow().getDecorView();
		click(screen, R.id.id_lottery_uncheckin_image);
		assertEquals("签到成功,新增10积分", toast());
		assertEquals("130", text(screen, R.id.id_lottery_point));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.id_lottery_login_and_checkin_layout).getVisibility());
		assertEquals(130, BusServer.user("13800138000").points);
	}

	@Test
	public void drawAndShareThePrize() throws Exception {
		String phone = "13900139000";
		login(phone);
		Activity lottery = lottery();
		View screen = lottery.getWindow().getDecorView();
		assertTrue(texts(screen), texts(screen).contains("每次消耗20积分 刮一刮"));
		assertTrue(texts(screen), texts(screen).contains("139****9000刮到了平板电脑"));
		click(screen, R.id.id_lottery_more_rule);
		assertTrue(texts(screen), texts(screen).contains("公交刮刮乐"));
		click(screen, R.id.tab_lottery_rule_back);

		BusServer.User user = BusServer.user(phone);
		List<PointsCommands.Draw> draws = PointsCommands.of(phone).draws;
		GuaGuaKa card = (GuaGuaKa) screen.findViewById(R.id.id_lottery_scratch_view);
		for (int i = 0; i < 10; i++) {
			int before = user.points;
			click(screen, R.id.id_lottery_start_lottery);
			assertEquals(before - 20, user.points);
			assertEquals("" + user.points, text(screen, R.id.id_lottery_point));
			LotteryAwards award = LotteryManager.getInstance().getAwardsById(draws.get(draws.size() - 1).awardId);
			assertEquals(award.name, text(screen, R.id.id_lottery_lottery_name));

			ReflectionHelpers.<GuaGuaKa.OnGuaGuaKaCompleteListener> getField(card, "mListener").complete();
			AppStart.run(1);
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			if (award.num == 0) {
				assertEquals("很遗憾，没有刮中", text(shown.getWindow().getDecorView(), R.id.tab_lottery_show_award_text_one));
				click(shown.getWindow().getDecorView(), R.id.id_lottery_close_award);
				continue;
			}
			// a prize: share it, and the day's first share earns points
			click(shown.getWindow().getDecorView(), R.id.tab_lottery_share);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			AppStart.run(2);
			assertEquals("分享成功,送你20积分", toast());
			assertEquals(before, user.points);
			assertEquals("" + before, text(screen, R.id.id_lottery_point));
			return;
		}
		fail("no prize in 10 draws");
	}

	@Test
	public void drawNeedsLoginAndPoints() throws Exception {
		login(null);
		Activity lottery = lottery();
		click(lottery.getWindow().getDecorView(), R.id.id_lottery_start_lottery);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(lottery).getNextStartedActivity().getComponent().getClassName());

		login("13700137002");
		lottery = lottery();
		click(lottery.getWindow().getDecorView(), R.id.id_lottery_start_lottery);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_lottery_dialog_nopoint_content).getVisibility());
		assertEquals(0, PointsCommands.of("13700137002").draws.size());
	}

	@Test
	public void myPrizes() throws Exception {
		login("13900139000");
		View screen = open(MyAwardActivity.class, null).getWindow().getDecorView();
		click(screen, R.id.tab_lottery_my_award_have_list);
		AppStart.run(2);
		assertTrue(texts(screen), texts(screen).contains("平板电脑"));
		assertTrue(texts(screen), texts(screen).contains("公交卡充值50元"));
	}

	@Test
	public void myCoupons() throws Exception {
		login("13800138000");
		Activity coupons = open(MyCouponActivity.class, null);
		ListView list = (ListView) coupons.findViewById(R.id.mycoupon_list);
		List<PointsCommands.Coupon> held = PointsCommands.of("13800138000").coupons;
		assertEquals(held.size(), list.getAdapter().getCount());
		for (int i = 0; i < held.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView code = (TextView) row.findViewById(R.id.mycoupon_list_item_code_number);
			assertEquals(held.get(i).code, code.getText().toString());
			// usable in orange; used and expired in grey under a shade
			int status = held.get(i).status();
			assertEquals(status == 1 ? Color.rgb(255, 128, 0) : Color.rgb(139, 139, 139), code.getCurrentTextColor());
			assertEquals(status == 1 ? View.INVISIBLE : View.VISIBLE,
					row.findViewById(R.id.mycoupon_list_item_icon_shade).getVisibility());
		}
		assertTrue(texts(list), texts(list).contains("天河点心铺 8.5 折"));
		assertEquals("[1, 2, 3]", "" + statuses(held));
	}

	static List<Integer> statuses(List<PointsCommands.Coupon> coupons) {
		List<Integer> statuses = new ArrayList<Integer>();
		for (PointsCommands.Coupon coupon : coupons) {
			statuses.add(coupon.status());
		}
		return statuses;
	}

	/** The task list's row of the package, as the screen shows it. */
	static View taskRow(AppTaskActivity tasks, String pkg) throws Exception {
		AppStart.run(3);
		ListView list = (ListView) tasks.findViewById(R.id.activity_app_task_List);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object app = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (app instanceof App && pkg.equals(((App) app).getPkgName())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void appTaskForPoints() throws Exception {
		String pkg = "com.example.busquiz";
		login("13700137003");
		BusServer.User user = BusServer.user("13700137003");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		AppStart.dataDir(RuntimeEnvironment.getApplication());
		AppTaskActivity tasks = Robolectric.buildActivity(AppTaskActivity.class).setup().get();
		View row = taskRow(tasks, pkg);
		assertTrue(texts(row), texts(row).contains("公交答题"));

		// the detail and its screenshots
		click(row, R.id.app_task_list_item_info_view);
		Intent detail = shadowOf(tasks).getNextStartedActivity();
		View info = open(AppInfoActivity.class, detail).getWindow().getDecorView();
		assertTrue(texts(info), texts(info).contains("答题赢积分"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		info.findViewWithTag(1).performClick();
		Intent shots = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScreenShotActivity.class.getName(), shots.getComponent().getClassName());
		assertEquals(2, shots.getStringArrayExtra("screen_shot_extra").length);
		assertTrue(!open(ScreenShotActivity.class, shots).isFinishing());

		// download from the CDN, then install from the same row: the device's part is the package manager's
		click(row, R.id.app_task_list_item_btn_icon);
		for (int i = 0; i < 10 && texts(row).contains("下载中"); i++) {
			AppStart.run(1);
		}
		assertTrue(texts(row), !texts(row).contains("下载中"));
		click(row, R.id.app_task_list_item_step1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(tasks).getNextStartedActivity().getAction());
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".MainActivity";
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		installed.versionName = "1.0";
		shadowOf(app.getPackageManager()).installPackage(installed);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		AppStart.run(2);
		assertEquals(10, user.points);

		// run: the app is in front for the step's 4 s, with the task's notification meanwhile
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(front));
		click(row, R.id.app_task_list_item_step2);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		AppStart.run(6);
		assertEquals(30, user.points);
		ListView list = (ListView) tasks.findViewById(R.id.activity_app_task_List);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(!pkg.equals(((App) list.getAdapter().getItem(i)).getPkgName()));
		}
	}

	/** Plays the ad videos of the screen for about the given seconds (the decoder is the host's). */
	static void play(Activity screen, int seconds) throws Exception {
		for (SurfaceView surface : surfaces(screen.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getHolder());
			}
		}
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			AppStart.run(1);
		}
	}

	static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void adVideosForPoints() throws Exception {
		// the bus app's managers of this test's application hear the device's network (open)
		AppStart.reset();
		login("13700137004");
		BusServer.User user = BusServer.user("13700137004");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		AppTaskActivity tasks = open(AppTaskActivity.class, null);
		click(tasks.getWindow().getDecorView(), R.id.id_task_video_item_root);
		Intent watch = shadowOf(tasks).getNextStartedActivity();
		assertEquals(GetPointVideoActivity.class.getName(), watch.getComponent().getClassName());

		GetPointVideoActivity videos = open(GetPointVideoActivity.class, watch);
		play(videos, 8);
		assertEquals(15, user.points);
		assertTrue(videos.isFinishing());
		// each video earns once
		play(open(GetPointVideoActivity.class, watch), 8);
		assertEquals(15, user.points);
	}

	@Test
	public void buyVip() throws Exception {
		login("13700137005");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Video video = new Video();
		video.name = "海上钢琴师";
		video.vip = 1;
		VideoCollocation film = new VideoCollocation();
		film.setUrl("videos/media/2.mp4");
		video.collocations = new ArrayList<VideoCollocation>(Arrays.asList(film));
		Activity player = open(VideoInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class).putExtra("video", video));
		View screen = player.getWindow().getDecorView();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_player_fragment_vip).getVisibility());

		// the order is made; MM billing answers unpaid: the payment failed, the video stays locked
		click(screen, R.id.video_player_fragment_vip_pay);
		List<PointsCommands.Order> orders = PointsCommands.of("13700137005").orders;
		assertEquals(1, orders.size());
		assertEquals("支付失败", toast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_player_fragment_vip).getVisibility());
		assertTrue(!AccountManager.getInstance().isVip());

		// paid (the test's own billing answer): the order is kept, VIP, and no pre-roll ad
		Purchase.setPaidForTest(true);
		try {
			click(screen, R.id.video_player_fragment_vip_pay);
		} finally {
			Purchase.setPaidForTest(false);
		}
		assertEquals(1, orders.size());
		assertTrue(AccountManager.getInstance().isVip());
		assertEquals("" + orders.get(0).id, MyPreference.getOrderId(player));
		assertEquals(View.GONE, screen.findViewById(R.id.video_player_fragment_vip).getVisibility());
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.video_player_fragment_ad_area)).getChildCount());
	}
}
