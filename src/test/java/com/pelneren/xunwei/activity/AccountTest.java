package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.Xw;
import com.pelneren.xunwei.protocol.ProtocolHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.XunweiServer;

/** Account settings are saved to the server; the avatar is uploaded and served back; binds. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** The row's screen answers as it does when the user saves the value. */
	private static void edit(AccountSettingActivity setting, int row, Intent result) throws Exception {
		Xw.click(setting, row);
		ShadowActivity shadow = shadowOf(setting);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, result);
		AppStart.run(1);
	}

	/** The phone screen that the phone row opens, used as its user would: phone, code, submit. */
	private static BindPhoneActivity bindPhone(AccountSettingActivity setting, String phone) throws Exception {
		Xw.click(setting, R.id.activity_account_setting_phone_number);
		Intent intent = shadowOf(setting).getNextStartedActivity();
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
		((EditText) bind.findViewById(R.id.activity_login_phone_num)).setText(phone);
		Xw.click(bind, R.id.activity_login_sms_check);
		((EditText) bind.findViewById(R.id.activity_login_check_num)).setText(XunweiServer.lastCode(phone));
		Xw.click(bind, R.id.activity_login_submit);
		if (bind.isFinishing()) {
			shadowOf(setting).receiveResult(intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		}
		return bind;
	}

	@Test
	public void settingsAvatarAndBindsReachTheServer() throws Exception {
		long me = Xw.login("13900000090");
		AccountSettingActivity setting = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		edit(setting, R.id.activity_account_setting_name, new Intent().putExtra("result", "糖醋小排"));
		edit(setting, R.id.activity_account_setting_sex, new Intent().putExtra("result", "2"));
		edit(setting, R.id.activity_account_setting_profile, new Intent().putExtra("result", "爱吃酸甜"));
		edit(setting, R.id.activity_account_setting_address, new Intent().putExtra("result", "广东 深圳"));
		assertEquals("信息更新成功", Xw.toast());

		Bitmap face = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.PNG, 100, png);
		edit(setting, R.id.activity_account_setting_face, new Intent().putExtra("bitmap", png.toByteArray()));
		assertEquals("更新头像成功", Xw.toast());
		InputStream served = new URL(ProtocolHelper.getPhotoUrl(me, 0)).openStream();
		Bitmap back = BitmapFactory.decodeStream(served);
		served.close();
		assertEquals(40, back.getWidth());

		FinderHomeActivity home = Robolectric.buildActivity(FinderHomeActivity.class,
				new Intent().putExtra("finderId", me)).setup().get();
		AppStart.run(1);
		List<String> texts = Xw.texts(home);
		assertTrue(texts.toString(), texts.contains("糖醋小排"));
		assertTrue(texts.contains("简介:爱吃酸甜"));
		assertTrue(texts.contains("广东 深圳"));

		// the phone is the only bind: it stays; with QQ bound too it may go
		Xw.click(setting, R.id.activity_account_setting_phone_number);
		assertEquals("至少一个绑定账户存在", Xw.toast());
		shadowOf(setting).getNextStartedActivity();
		Xw.click(setting, R.id.activity_account_setting_qq);
		AppStart.run(1);
		assertEquals("绑定成功", Xw.toast());
		assertEquals("解绑成功", toastOf(bindPhone(setting, "13900000090")));
		BindPhoneActivity taken = bindPhone(setting, "13800000001");
		assertEquals("该账号已绑定其他寻味账户", Xw.toast());
		assertTrue(!taken.isFinishing());
		// with the phone gone, QQ is the only bind and stays
		Xw.click(setting, R.id.activity_account_setting_qq);
		assertEquals("至少一个绑定账户存在", Xw.toast());
	}

	private static String toastOf(Activity done) {
		assertTrue(done.isFinishing());
		return Xw.toast();
	}
}
