package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.NetworkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BusServer;

/** Once online, the Wi-Fi item speeds the net up after an ad (7/2); 30 logs in again first. */
@RunWith(RobolectricTestRunner.class)
public class AdVideoActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void speedsUpOnceOnlineAndAfterTheBusForgotTheSession() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.reset();
		AppStart.onWifi(app);
		AppStart.mediaDecoder();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.pastAds();
		AppStart.run(2);
		AppStart.onBus(app, "Difi", true);
		AppStart.run(2);
		String phone = "13800138000";
		ProtocolManager.getInstance().getVcode(phone, VCodeType.sms);
		AccountManager.getInstance().loginVCode(phone, BusServer.code(phone));
		AuthActivityTest.auth(main);
		AuthActivityTest.awaitHome(main, "已连2G 网速较慢");
		assertTrue(AuthActivityTest.home(main), AuthActivityTest.home(main).contains("已连2G 网速较慢"));

		BusServer.leaveBus();
		main.findViewById(R.id.id_main_item_wifi).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());
		AdVideoActivity speedUp = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
		AuthActivityTest.awaitHome(main, "已连3G/4G 注意流量");
		assertEquals("提速成功", LoginActivityTest.toast());
		assertTrue(speedUp.isFinishing());
		assertEquals(BusServer.NET_AUTHED | BusServer.STEP_FAST, NetworkManager.getInstance().netState.netState);
		assertTrue(AuthActivityTest.home(main), AuthActivityTest.home(main).contains("已连3G/4G 注意流量"));
	}
}
