package com.pelneren.xunwei.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.Xw;
import com.pelneren.xunwei.activity.FlavorInfoActivity;
import com.pelneren.xunwei.activity.MainActivity;
import com.pelneren.xunwei.activity.SpecialActivity;
import com.pelneren.xunwei.activity.WebViewActivity;
import com.pelneren.xunwei.data.TopicInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push that Getui hands the app becomes a notification that opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** Getui's broadcast of a pass-through message (action 10001) to the app's receiver. */
	private static List<Intent> push(MyApplication app, String action, String param) throws Exception {
		String json = "{\"title\":\"寻味\",\"content\":\"今日推荐\",\"action\":\"" + action + "\",\"param\":\"" + param + "\"}";
		app.sendBroadcast(new Intent("com.igexin.sdk.action.standin").setClassName(app, PushReceiver.class.getName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8")));
		AppStart.run(1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals("今日推荐", shadowOf(shown).getContentText());
		List<Intent> opens = Arrays.asList(shadowOf(shown.contentIntent).getSavedIntents());
		assertEquals(MainActivity.class.getName(), opens.get(0).getComponent().getClassName());
		return opens;
	}

	@Test
	public void flavourTopicAndWebPushesOpenWhatTheyName() throws Exception {
		MyApplication app = Xw.app();
		Intent flavor = push(app, "flavor", "2").get(1);
		assertEquals(FlavorInfoActivity.class.getName(), flavor.getComponent().getClassName());
		assertEquals(2L, flavor.getLongExtra("flavorId", 0));

		Intent topic = push(app, "topic", "1").get(1);
		assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
		topic.setExtrasClassLoader(TopicInfo.class.getClassLoader());
		assertEquals("秋天的甜", ((TopicInfo) topic.getParcelableExtra("topic_info")).title);

		Intent web = push(app, "web", "http://127.0.0.1:18090/xw/event.html").get(1);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18090/xw/event.html", web.getStringExtra("url"));
	}
}
