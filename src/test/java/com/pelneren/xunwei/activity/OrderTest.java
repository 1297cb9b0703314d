package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.xunwei.Xw;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BusServer;

/**
 * A flavour's detail and buying it (on the bus network before auth, with temporary access);
 * Grading the bought flavour from my orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static FlavorInfoActivity flavor(long fid) throws Exception {
		Intent intent = new Intent().putExtra("flavorId", fid);
		FlavorInfoActivity detail = Robolectric.buildActivity(FlavorInfoActivity.class, intent).setup().get();
		AppStart.run(1);
		return detail;
	}

	@Test
	public void aBoughtFlavourOpensItsLinkAndShowsInMyOrders() throws Exception {
		Xw.login("13900000020");
		FlavorInfoActivity detail = flavor(1);
		assertTrue(Xw.texts(detail).contains("陈皮红豆沙"));
		// the title bar shows the flavour's name
		assertEquals("陈皮红豆沙", ((TextView) detail.getSupportActionBar().getCustomView()
				.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals(2, detail.flavorInfo.base.getImgs().size());
		assertEquals("红豆沙两罐装", detail.flavorInfo.buy_list.get(0).name);

		Xw.click(detail, R.id.activity_flavor_info_bottom_buy);
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18090/xw/buy.html?id=11", web.getStringExtra("url"));

		// with the Taobao app, its detail page gets the link
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		shadowOf(detail.getPackageManager()).installPackage(taobao);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.taobao.taobao";
		info.activityInfo.name = "com.taobao.tao.detail.activity.DetailActivity";
		shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse("http://127.0.0.1:18090/xw/buy.html?id=31")), info);
		detail = flavor(3);
		Xw.click(detail, R.id.activity_flavor_info_bottom_buy);
		Intent app = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.taobao.tao.detail.activity.DetailActivity", app.getComponent().getClassName());

		// several buy items: the order screen lists them and the picked one is bought
		detail = flavor(2);
		Xw.click(detail, R.id.activity_flavor_info_bottom_buy);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		OrderCommitActivity commit = Robolectric.buildActivity(OrderCommitActivity.class, pick).setup().get();
		AppStart.run(1);
		ListView items = (ListView) commit.findViewById(R.id.activity_ordercommit_list);
		items.getChildAt(items.getHeaderViewsCount() + 1).findViewById(R.id.item_ordercommitlist_commit_btn).performClick();
		AppStart.run(1);
		assertEquals("http://127.0.0.1:18090/xw/buy.html?id=22", shadowOf(commit).getNextStartedActivity().getStringExtra("url"));

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		AppStart.run(1);
		List<String> texts = Xw.texts(orders);
		assertTrue(texts.toString(), texts.contains("『钵钵鸡两斤』"));
		assertTrue(texts.toString(), texts.contains("『糖藕一节』"));
		assertTrue(texts.contains("『红豆沙两罐装』"));
		assertEquals(1, flavor(3).flavorInfo.stat.buy);
	}

	@Test
	public void anOrderIsGradedOnceFromMyOrders() throws Exception {
		Xw.login("13900000021");
		Xw.click(flavor(4), R.id.activity_flavor_info_bottom_buy);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		AppStart.run(1);
		ListView list = (ListView) orders.findViewById(R.id.activity_myorder_list);
		View row = list.getChildAt(list.getHeaderViewsCount());
		row.findViewById(R.id.item_orderlist_grade_btn).performClick();
		row.findViewById(R.id.item_orderlist_grade_btn).performClick();
		AppStart.run(1);
		assertTrue(Xw.texts(orders).contains("已评分"));

		orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		AppStart.run(1);
		assertTrue(Xw.texts(orders).contains("已评分"));
		FlavorInfoActivity detail = flavor(4);
		assertEquals(2.0f, detail.flavorInfo.stat.grad, 0.01f);
	}

	/** On the bus network before auth, a buy asks the bus server for temporary access (7/6) first. */
	@Test
	@Config(shadows = AppStart.BindCreates.class)
	public void aBuyOnTheBusNetworkBeforeAuthAsksForTemporaryAccess() throws Exception {
		AppStart.reset();
		Xw.login("13900000022");
		FlavorInfoActivity detail = flavor(2);
		AppStart.onBus(RuntimeEnvironment.getApplication(), "Difi", true);
		AppStart.run(2);
		assertEquals(StateMachine.DIFI_CONNECTED, NetworkManager.getInstance().getCurrentStateMachine());
		long asked = System.currentTimeMillis();
		Xw.click(detail, R.id.activity_flavor_info_bottom_buy);
		OrderCommitActivity commit = Robolectric.buildActivity(OrderCommitActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		AppStart.run(1);
		ListView items = (ListView) commit.findViewById(R.id.activity_ordercommit_list);
		items.getChildAt(items.getHeaderViewsCount()).findViewById(R.id.item_ordercommitlist_commit_btn).performClick();
		AppStart.run(2);
		assertTrue(BusServer.temporary("127.0.0.1") >= asked);
		assertEquals("http://127.0.0.1:18090/xw/buy.html?id=21", shadowOf(commit).getNextStartedActivity().getStringExtra("url"));
	}
}
