package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.Xw;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.protocol.ProtocolManager;

import com.litesuits.http.response.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.XunweiServer;

/** Sign-in by phone code and through the platforms' sign-in; the token's renewal and end. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void phoneCodeSignsInAndAWrongCodeIsRefused() throws Exception {
		MyApplication app = Xw.app();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_phone_num)).setText("13800000003");
		Xw.click(login, R.id.activity_login_sms_check);
		String code = XunweiServer.lastCode("13800000003");

		((EditText) login.findViewById(R.id.activity_login_check_num)).setText(code.equals("0000") ? "1111" : "0000");
		Xw.click(login, R.id.activity_login_submit);
		assertEquals("验证码输入错误，请重新输入", Xw.toast());
		assertTrue(app.isNewUser());

		((EditText) login.findViewById(R.id.activity_login_check_num)).setText(code);
		Xw.click(login, R.id.activity_login_submit);
		AppStart.run(1);
		assertEquals(1003, app.getUid());
		assertEquals("小满", app.getUser_2().nick);
		assertTrue(login.isFinishing());
	}

	@Test
	public void platformSignInMakesAnAccountOnceAndACancelCancels() throws Exception {
		MyApplication app = Xw.app();
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weixin);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Xw.click(login, R.id.activity_login_weixin);
		AppStart.run(1);
		long uid = app.getUid();
		assertEquals("wx用户0001", app.getUser_2().nick);
		assertTrue(login.isFinishing());

		app.removeUser();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Xw.click(login, R.id.activity_login_weixin);
		AppStart.run(1);
		assertEquals(uid, app.getUid());

		app.removeUser();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_qq).performClick();
		login.finish();
		AppStart.run(1);
		assertEquals("取消登录", Xw.toast());
		assertTrue(app.isNewUser());
	}

	@Test
	public void anOldTokenIsRenewedAndAnExpiredOneLogsOut() throws Exception {
		Xw.login("13800000001");
		MyApplication app = MyApplication.getInstance();
		String first = app.getToken();
		MyPreference.saveRewindToken(app, System.currentTimeMillis() - 25 * 3600 * 1000L);
		// the launcher opens the food app, whose start runs XwService; then the user presses Home
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class)).setup();
		AppStart.run(1);
		home.userLeaving();
		AppStart.run(1);
		assertNotEquals(first, app.getToken());
		assertEquals(1001, app.getUid());
		// the other user's own lists are refused, the user's own are not
		Response<?> other = ProtocolManager.getInstance().getUserFavorite(1002, 0, "test").execute().get();
		assertEquals(403, other.getHttpStatus().getCode());
		Response<?> own = ProtocolManager.getInstance().getUserFavorite(1001, 0, "test").execute().get();
		assertEquals(200, own.getHttpStatus().getCode());

		XunweiServer.tokenLife = 1500;
		try {
			Xw.login("13800000001");
			assertEquals(1001, app.getUid());
			Thread.sleep(1600);
			Robolectric.buildActivity(MainActivity.class).setup();
			AppStart.run(1);
			assertTrue(app.isNewUser());
			assertNull(app.getResponseLogin());
		} finally {
			XunweiServer.tokenLife = 7 * 24 * 3600 * 1000L;
		}
	}
}
