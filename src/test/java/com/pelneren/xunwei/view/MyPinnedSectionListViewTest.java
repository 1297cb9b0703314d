package com.pelneren.xunwei.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The list the xunwei screens page through: load-more and refresh hand-offs with the screen's
 * IXListViewListener, the chained scroll listener, pinned sections and the back-to-top button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPinnedSectionListViewTest {

	private static final int ROW = 40;

	private MyPinnedSectionListView list;
	private int refreshes, loads;
	private final List<Integer> scrollStates = new ArrayList<>();
	private int userScrolls;

	/** rows of ROW px; rows 0 and 20 are pinned section rows (red, blue), the rest white. */
	static class Rows extends MyPinnedSectionAdapter {
		final int count;

		Rows(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 20 == 0 ? 1 : 0;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
			view.setText("row " + position);
			view.setBackgroundColor(position == 0 ? Color.RED : position == 20 ? Color.BLUE : Color.WHITE);
			return view;
		}
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new MyPinnedSectionListView(activity);
		list.setXListViewListener(new MyPinnedSectionListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollStates.add(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				userScrolls++;
			}
		});
		activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
	}

	private void show(int rows) {
		list.setAdapter(new Rows(rows));
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private void fling(int velocity) {
		list.fling(velocity);
		idle();
	}

	private void pull(int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int d = 20; d <= distance; d += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, 100, 50 + d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 1, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
		idle();
	}

	@Test
	public void scrollingToTheFooterAsksForOnePageUntilStopLoadMore() {
		list.setPullLoadEnable(true);
		show(5);
		assertEquals("a footer in view without a scroll asks for nothing", 0, loads);
		show(100);

		fling(20000);
		assertEquals(1, loads);
		assertTrue("the screen's own scroll listener is still called", userScrolls > 0);
		assertTrue(scrollStates.contains(AbsListView.OnScrollListener.SCROLL_STATE_FLING));

		// while the page loads, reaching the footer again asks for nothing
		fling(-3000);
		fling(20000);
		assertEquals(1, loads);

		list.stopLoadMore();
		fling(-3000);
		fling(20000);
		assertEquals(2, loads);

		// the last page: load-more switched off
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		fling(-3000);
		fling(20000);
		assertEquals(2, loads);
	}

	@Test
	public void pullingDownPastTheHeaderRefreshesOnceUntilStopRefresh() {
		show(100);
		pull(60);
		assertEquals("a short pull springs back", 0, refreshes);

		pull(600);
		assertEquals(1, refreshes);
		pull(600);
		assertEquals("no second refresh while one runs", 1, refreshes);

		list.stopRefresh();
		pull(600);
		assertEquals(2, refreshes);

		list.stopRefresh();
		list.setPullRefreshEnable(false);
		pull(600);
		assertEquals(2, refreshes);
	}

	@Test
	public void aSectionRowStaysOnTopUntilTheNextOnePushesItUp() {
		show(100);
		final int[] clicked = {-1};
		list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

		list.setSelectionFromTop(10 + list.getHeaderViewsCount(), 0);
		idle();
		Bitmap bitmap = draw();
		assertEquals("row 0 pinned over row 10", Color.RED, bitmap.getPixel(300, 5));

		// a tap on the pinned row clicks it, not row 10 under it
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		assertEquals(list.getHeaderViewsCount(), clicked[0]);

		// row 20 (the next section) halfway up: row 0 is pushed up above it
		list.setSelectionFromTop(20 + list.getHeaderViewsCount(), ROW / 2);
		idle();
		bitmap = draw();
		assertEquals(Color.RED, bitmap.getPixel(300, 5));
		assertEquals(Color.BLUE, bitmap.getPixel(300, ROW / 2 + 10));
	}

	@Test
	public void theBackToTopButtonShowsAfterAScreenAndTakesTheListUp() {
		show(100);
		assertFalse(list.isBttBtnShowing());
		fling(20000);
		assertTrue(list.isBttBtnShowing());

		// hidden and brought back, as MainActivity does around its mine fragment
		list.showPopupBackToTopBtn(false);
		assertFalse(list.isBttBtnShowing());
		list.showPopupBackToTopBtn(true);
		assertTrue(list.isBttBtnShowing());

		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		idle();
		assertEquals(0, list.getFirstVisiblePosition());
		assertFalse(list.isBttBtnShowing());
	}

	private Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
		list.draw(new Canvas(bitmap));
		return bitmap;
	}
}
