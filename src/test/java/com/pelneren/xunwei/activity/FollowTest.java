package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.Xw;
import com.pelneren.xunwei.data.AttentionInfo;
import com.pelneren.xunwei.protocol.ProtocolManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Following a finder from their home shows in their counts, my attention and their fans, and undoing it too. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static FinderHomeActivity finder(long uid) throws Exception {
		FinderHomeActivity home = Robolectric.buildActivity(FinderHomeActivity.class,
				new Intent().putExtra("finderId", uid)).setup().get();
		AppStart.run(1);
		return home;
	}

	private static String fans(FinderHomeActivity home) {
		return ((TextView) home.findViewById(R.id.activity_finder_home_fans_num)).getText().toString();
	}

	private static List<String> list(Class<? extends android.app.Activity> type) throws Exception {
		android.app.Activity list = Robolectric.buildActivity(type).setup().get();
		AppStart.run(1);
		return Xw.texts(list);
	}

	@Test
	public void followingShowsOnBothSidesAndUndoes() throws Exception {
		// the finder has looked at the home on this device: no red dot yet
		Xw.login("13800000003");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(1);
		assertEquals(View.GONE, main.headRed.getVisibility());

		long me = Xw.login("13900000070");
		String nick = MyApplication.getInstance().getUser_2().nick;
		FinderHomeActivity home = finder(1003);
		assertTrue(Xw.texts(home).contains("小满"));
		int fans = Integer.parseInt(fans(home));
		Xw.click(home, R.id.activity_finder_home_add_attention);
		assertEquals("添加关注成功", Xw.toast());
		assertEquals(String.valueOf(fans + 1), fans(finder(1003)));
		assertTrue(list(MyAttentionActivity.class).contains("小满"));
		Xw.click(finder(me), R.id.activity_finder_home_add_attention);
		assertEquals("不能关注自己哦", Xw.toast());

		// the finder sees the new fan, with the red dot on the home
		Xw.login("13800000003");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.run(1);
		assertEquals(View.VISIBLE, main.headRed.getVisibility());
		assertTrue(list(MyFansActivity.class).contains(nick));

		Xw.login("13900000070");
		home = finder(1003);
		Xw.click(home, R.id.activity_finder_home_add_attention);
		assertEquals("取消关注成功", Xw.toast());
		assertEquals(String.valueOf(fans), fans(finder(1003)));
		assertFalse(list(MyAttentionActivity.class).contains("小满"));
	}

	private static void tapFollow(MyAttentionActivity mine) throws Exception {
		mine.attentionAdapter.getView(1, null, new FrameLayout(mine))
				.findViewById(R.id.item_attention_header_cancel_btn).performClick();
		AppStart.run(1);
	}

	@Test
	public void aFailedFollowOrUnfollowInMyAttentionIsUndone() throws Exception {
		Xw.login("13900000071");
		ProtocolManager.getInstance().attention(1003, "test").execute().get();
		MyAttentionActivity mine = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		AppStart.run(1);
		AttentionInfo row = mine.currentAttentionList.get(0);
		assertEquals("小满", row.user.nick);
		// the finder's account is gone from the server: the unfollow fails, the row stays followed
		row.user.uid = 99999;
		tapFollow(mine);
		assertEquals("取消关注失败", Xw.toast());
		assertTrue(mine.isAttentionList.get(0));
		// unfollowed for real; then a follow that fails leaves it unfollowed
		row.user.uid = 1003;
		tapFollow(mine);
		assertFalse(mine.isAttentionList.get(0));
		row.user.uid = 99999;
		tapFollow(mine);
		assertEquals("关注失败", Xw.toast());
		assertFalse(mine.isAttentionList.get(0));

		// a latest flavour without its stats shows 无 for the counts
		row.least_flavor.stat = null;
		View view = mine.attentionAdapter.getView(1, null, new FrameLayout(mine));
		assertEquals("无", ((TextView) view.findViewById(R.id.item_attention_comment_count)).getText().toString());
	}
}
