package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.util.MyPreference;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BusServer;

/** Log in with the phone and a code sent by SMS or voice (10/1, 10/2). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		AppStart.run(1);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void logsInWithTheCodeTheServerSent() throws Exception {
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		AppStart.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_login_phone_no, "12345678901");
		click(login, R.id.id_login_get_sms_code);
		assertEquals("请输入正确的手机号", toast());

		String phone = "13800138000";
		type(login, R.id.id_login_phone_no, phone);
		click(login, R.id.id_login_get_sms_code);
		assertEquals("验证码已发送，10分钟内有效", toast());
		String sms = BusServer.code(phone);
		click(login, R.id.id_login_get_phone_code);
		assertEquals("验证码已发送，10分钟内有效", toast());
		String voice = BusServer.code(phone);
		assertNotEquals(sms, voice);

		((android.widget.CheckBox) login.findViewById(R.id.id_login_checkBox)).setChecked(true);
		click(login, R.id.id_login_register);
		assertEquals("请输入验证码", toast());
		type(login, R.id.id_login_vcode, sms);
		click(login, R.id.id_login_register);
		assertEquals("验证码错误", toast());
		type(login, R.id.id_login_vcode, voice);
		click(login, R.id.id_login_register);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertEquals(AccountManager.LoginState.LOGIN, AccountManager.getInstance().getLoginState());
		assertEquals(120, AccountManager.getInstance().getAccount().points);

		// the next start logs in with the stored session (10/5): Mine shows the phone and points
		MainActivity main = MainActivityTest.start();
		List<String> mine = AuthActivityTest.texts(main);
		assertTrue(mine.toString(), mine.contains("138****8000") && mine.contains("120"));
		// Settings -> logout is local: the server keeps the session
		String session = MyPreference.getSession(main);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.setting_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AuthActivityTest.later(1);
		AppStart.run(1);
		assertEquals(AccountManager.LoginState.NEW_USER, AccountManager.getInstance().getLoginState());
		assertEquals("", MyPreference.getSession(main));
		assertEquals(phone, BusServer.session(session).user.phone);
	}
}
