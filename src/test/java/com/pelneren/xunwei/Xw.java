package com.pelneren.xunwei;


import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.VCodeType;
import com.pelneren.xunwei.protocol.response.ResponseLogin;
import com.pelneren.xunwei.view.MyPinnedSectionListView;

import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the food app's job tests share: the device on Wi-Fi, a signed-in user, texts, toasts. */
public final class Xw {

	private Xw() {
	}

	public static MyApplication app() {
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		return MyApplication.getInstance();
	}

	/**
	 * Signs in by phone with the app's own calls, as LoginActivity does: a code to the phone (read
	 * from the server's print), the token, then the user's info; returns the uid.
	 */
	@SuppressWarnings("unchecked")
	public static long login(String phone) throws Exception {
		app();
		ProtocolManager manager = ProtocolManager.getInstance();
		manager.getVCoceTask(phone, VCodeType.sms, "test").execute().get();
		Response<ResponseLogin> login = (Response<ResponseLogin>) manager
				.loginByPhone(phone, standin.XunweiServer.lastCode(phone), "test").execute().get();
		MyApplication.getInstance().saveLoginResponse(login.getResult());
		manager.getMyInfo(true, "usrinfo").execute();
		AppStart.run(1);
		return MyApplication.getInstance().getUid();
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		AppStart.texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The text of the last toast (the app's MyToast), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
	}

	/** The user taps the list's "more" footer. */
	public static void more(MyPinnedSectionListView list) throws Exception {
		((View) ReflectionHelpers.getField(list, "mFooterView")).performClick();
		AppStart.run(1);
	}

	/** The rows of a list, without its header and footer. */
	public static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		AppStart.run(1);
	}

}
