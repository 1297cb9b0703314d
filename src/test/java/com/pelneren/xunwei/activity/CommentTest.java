package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.Xw;
import com.pelneren.xunwei.view.MyPinnedSectionListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A flavour's comments page to their end; a new one is listed, an empty one refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static CommentActivity open(long fid) throws Exception {
		Intent intent = new Intent().putExtra("flavorId", fid);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		AppStart.run(1);
		return comments;
	}

	@Test
	public void commentsPageToTheEndAndANewOneIsListed() throws Exception {
		Xw.login("13900000040");
		CommentActivity comments = open(2);
		MyPinnedSectionListView list = (MyPinnedSectionListView) comments.findViewById(R.id.activity_comments_list);
		int rows = Xw.rows(list);
		assertTrue(Xw.texts(comments).contains("够麻"));

		EditText edit = (EditText) comments.findViewById(R.id.activity_comments_edit);
		edit.setText("   ");
		Xw.click(comments, R.id.activity_comments_submit);
		assertEquals("不打算说点啥么", Xw.toast());
		edit.setText("麻得过瘾");
		Xw.click(comments, R.id.activity_comments_submit);
		assertEquals("评论成功!", Xw.toast());
		assertEquals(rows + 1, Xw.rows(list));

		comments = open(2);
		assertTrue(Xw.texts(comments).contains("麻得过瘾"));

		comments = open(1);
		list = (MyPinnedSectionListView) comments.findViewById(R.id.activity_comments_list);
		// fid 1 has 6 comments: 5 on the first page, the last one on the next
		rows = Xw.rows(list);
		Xw.more(list);
		assertEquals(rows + 1, Xw.rows(list));
		assertTrue(!Xw.texts(comments).contains("查看更多"));
	}
}
