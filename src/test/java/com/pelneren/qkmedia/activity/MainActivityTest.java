package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.util.MyPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BusServer;

/** The first start logs in anonymously (10/3), and Mine shows the anonymous state. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** The launcher starts (again), its init thread runs, and Mine is shown. */
	static MainActivity start() throws Exception {
		AppStart.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.pastAds();
		AppStart.run(3);
		main.findViewById(R.id.id_tab_my).performClick();
		AppStart.run(1);
		return main;
	}

	@Test
	public void firstStartLogsInAnonymously() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		MainActivity main = start();
		String session = MyPreference.getAnonymousSession(app);
		assertNotNull(session);
		BusServer.Session anonymous = BusServer.session(session);
		assertNull(anonymous.user.phone);
		// the device is known by its own id, not by the placeholder MAC that Android reports
		assertNotEquals("020000000000", anonymous.user.mac);
		assertEquals(AccountManager.LoginState.NEW_USER, AccountManager.getInstance().getLoginState());
		assertTrue(AuthActivityTest.texts(main).contains("登录/注册"));
		// a later start keeps that session
		start();
		assertEquals(session, MyPreference.getAnonymousSession(app));
	}

	/** A start whose stored session the server ended (52) shows the session dialog, then the login. */
	@Test
	public void endedSessionLeadsToTheLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		AppStart.reset();
		String phone = "13900139000";
		ProtocolManager.getInstance().getVcode(phone, VCodeType.phone);
		AccountManager.getInstance().loginVCode(phone, BusServer.code(phone));
		BusServer.endSessions(phone);
		MainActivity main = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AccountManager.LoginState.NEW_USER, AccountManager.getInstance().getLoginState());
	}
}
