package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.Xw;

import com.pelneren.xunwei.data.FlavorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A topic on the home opens its flavours; the special (web) topic opens its page. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void aTopicListsItsFlavoursAndAWebTopicOpensItsPage() throws Exception {
		Xw.app();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(2);
		ViewGroup list = home.mpsListView;
		View topic = null;
		for (int i = 0; i < list.getChildCount() && topic == null; i++) {
			topic = list.getChildAt(i).findViewById(R.id.item_mainlist_type_special_image);
		}
		topic.performClick();
		Intent special = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialActivity.class.getName(), special.getComponent().getClassName());
		SpecialActivity flavours = Robolectric.buildActivity(SpecialActivity.class, special).setup().get();
		AppStart.run(1);
		List<String> names = new ArrayList<String>();
		for (FlavorInfo info : flavours.currentSpecialList) {
			names.add(info.base.getName());
		}
		assertEquals(Arrays.asList("陈皮红豆沙", "手工钵钵鸡", "桂花糖藕"), names);
		assertTrue(Xw.texts(flavours).contains("陈皮红豆沙"));

		FlavorInfoActivity detail = Robolectric.buildActivity(FlavorInfoActivity.class,
				new Intent().putExtra("flavorId", 4L)).setup().get();
		AppStart.run(1);
		detail.findViewById(R.id.activity_flavor_info_special_image).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18090/xw/event.html", web.getStringExtra("url"));
	}
}
