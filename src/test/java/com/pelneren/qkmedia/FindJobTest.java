package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.ShopInfoActivity;
import com.pelneren.qkmedia.activity.WebViewActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.fragment.FindFragment;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;

import org.apache.cordova.CordovaWebView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Find: the tab loads the resource server's find.html (the served shops); the page's script
 * calls the WebUtil plugin through the Cordova bridge, which the test does in its place (the page
 * is loaded, not run): getPhoneNum answers, openUrl opens a shop ("o2o") or a page, digit dials;
 * on the bus Wi-Fi before it is authed a page is refused with a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** Puts the device that NetworkManager watches (its first application) on the named Wi-Fi. */
	static void wifi(String ssid) {
		Context device = ReflectionHelpers.getField(NetworkManager.getInstance(), "mContext");
		AppStart.onWifi(device);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		shadowOf((WifiManager) device.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@Test
	public void findListsTheServedShopsAndItsPluginOpensShopsPagesAndTheDialler() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.reset(); // nobody logged in by an earlier test
		AppStart.onWifi(app);
		FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(2);
		home.findViewById(R.id.id_tab_find).performClick();
		AppStart.run(1);
		FindFragment find = null;
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FindFragment) {
				find = (FindFragment) fragment;
			}
		}
		CordovaWebView page = ReflectionHelpers.getField(find, "mWebView");
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/portal/ui/o2o/find.html"));
		String html = FoodJobTest.fetch(url);
		assertTrue(html.contains("天河点心铺") && html.contains("西关糖水") && html.contains("福田粥铺"));

		// no phone number yet: nobody logged in
		page.exec("WebUtil", "getPhoneNum", "WebUtil0", "[]");
		AppStart.run(0);
		assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
				shadowOf(page).getLastEvaluatedJavascript().contains("(\"WebUtil0\",true,{});"));
		page.exec("WebUtil", "openUrl", "WebUtil1", "[\"101\",\"o2o\"]");
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(101, shop.getIntExtra("shop_id", 0));
		page.exec("WebUtil", "openUrl", "WebUtil2", "[\"http://api.dianping.com/h5/deal/1-7001\"]");
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.dianping.com/h5/deal/1-7001", web.getStringExtra("url"));
		page.exec("WebUtil", "digit", "WebUtil3", "[\"02011110101\"]");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02011110101", dial.getDataString());

		// on the bus Wi-Fi, not yet authed: a page is refused, a shop still opens
		wifi(Consts.SSID_DIFI);
		ReflectionHelpers.setField(NetworkManager.getInstance(), "mCurrentState", StateMachine.DIFI_CONNECTED);
		page.exec("WebUtil", "openUrl", "WebUtil4", "[\"http://api.dianping.com/h5/deal/1-7001\"]");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page.exec("WebUtil", "openUrl", "WebUtil5", "[\"102\",\"o2o\"]");
		assertEquals(102, shadowOf(app).getNextStartedActivity().getIntExtra("shop_id", 0));
	}
}
