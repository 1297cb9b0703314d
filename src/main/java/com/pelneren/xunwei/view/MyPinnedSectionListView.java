package com.pelneren.xunwei.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;

/**
 * ListView with
 * <ul>
 * <li>pinned sections: a row whose view type the MyPinnedSectionAdapter reports as pinned stays
 * drawn at the top while the rows of its section scroll under it, and is pushed up by the next
 * pinned row;</li>
 * <li>pull to refresh: pulling down at the top past the header's height and releasing calls
 * {@link IXListViewListener#onRefresh()}, until {@link #stopRefresh()};</li>
 * <li>load more: a user scroll that reaches the footer, or a click on it, calls
 * {@link IXListViewListener#onLoadMore()} once, until {@link #stopLoadMore()};</li>
 * <li>a "back to top" button in a popup, shown while the list is more than a screen down.</li>
 * </ul>
 * A listener given to setOnScrollListener is called as well as the list's own.
 */
public class MyPinnedSectionListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A pull moves the header by a third of the finger's distance. */
	private static final float OFFSET_RATIO = 3f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mUserScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	// pull to refresh
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	/** The header height past which a release refreshes, and that it keeps while refreshing. */
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;

	// load more
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	// back to top
	private PopupWindow mBackToTopPopup;
	private int mBackToTopSize;

	// pinned sections
	private MyPinnedSectionAdapter mPinnedAdapter;
	private View mPinnedView;
	private int mPinnedPosition = -1;
	private int mPinnedTop;
	private boolean mTouchOnPinned;
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedPosition = -1;
		}
	};

	public MyPinnedSectionListView(Context context) {
		super(context);
		init(context);
	}

	public MyPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (60 * density);
		mBackToTopSize = (int) (48 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterHint.setPadding(0, pad, 0, pad);
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setFooterState();

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				if (scrollState != SCROLL_STATE_IDLE) {
					checkLoadMore();
				}
				if (mUserScrollListener != null) {
					mUserScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (mScrollState != SCROLL_STATE_IDLE) {
					checkLoadMore();
					updateBackToTop(firstVisibleItem, visibleItemCount);
				}
				if (mUserScrollListener != null) {
					mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
	}

	/**
	 * The given listener is called after the list's own one.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter, so that it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		if (mPinnedAdapter != null) {
			mPinnedAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mPinnedAdapter = adapter instanceof MyPinnedSectionAdapter ? (MyPinnedSectionAdapter) adapter : null;
		if (mPinnedAdapter != null) {
			mPinnedAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mPinnedPosition = -1;
		mPinnedView = null;
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	// ---------------------------------------------------------------- pull to refresh

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Ends a refresh: the header closes and a new pull may refresh again.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else if (lp.height > mRefreshHeight) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				setSelection(0);
			}
			break;
		default:
			// up or cancel
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mEnablePullRefresh
						&& getHeaderHeight() > mRefreshHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// ---------------------------------------------------------------- load more

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
		}
		setFooterState();
	}

	/**
	 * Shows the footer as loading; no further load-more is asked for until stopLoadMore.
	 */
	public void startLoadMore() {
		mPullLoading = true;
		setFooterState();
	}

	/**
	 * Ends a load-more: the next scroll to the footer asks for more again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState();
		}
	}

	private void setFooterState() {
		mFooterHint.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(mEnablePullLoad);
		mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
	}

	/**
	 * Asks for more when the footer is in view and the list holds rows beside the header and
	 * footer.
	 */
	private void checkLoadMore() {
		int total = getCount();
		if (total > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= total - 1) {
			loadMore();
		}
	}

	private void loadMore() {
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			startLoadMore();
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	// ---------------------------------------------------------------- back to top

	/**
	 * Shows or hides the back-to-top button; showing needs the list to be in a window.
	 */
	public void showPopupBackToTopBtn(boolean show) {
		if (show) {
			if (!isBttBtnShowing() && getWindowToken() != null && isShown()) {
				if (mBackToTopPopup == null) {
					mBackToTopPopup = createBackToTopPopup();
				}
				mBackToTopPopup.showAsDropDown(this, getWidth() - mBackToTopSize * 3 / 2,
						-mBackToTopSize * 3 / 2);
			}
		} else if (isBttBtnShowing()) {
			mBackToTopPopup.dismiss();
		}
	}

	public boolean isBttBtnShowing() {
		return mBackToTopPopup != null && mBackToTopPopup.isShowing();
	}

	/**
	 * Hides the back-to-top button and drops it; it shows again once the list is scrolled down.
	 */
	public void resetPopWindow() {
		showPopupBackToTopBtn(false);
		mBackToTopPopup = null;
	}

	private PopupWindow createBackToTopPopup() {
		TextView button = new TextView(getContext());
		button.setText("顶部");
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0x99000000);
		button.setBackground(background);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelection(0);
				showPopupBackToTopBtn(false);
			}
		});
		return new PopupWindow(button, mBackToTopSize, mBackToTopSize);
	}

	/**
	 * The button shows while the first visible row is more than a screen of rows down.
	 */
	private void updateBackToTop(int firstVisibleItem, int visibleItemCount) {
		boolean down = firstVisibleItem > visibleItemCount;
		if (down != isBttBtnShowing()) {
			showPopupBackToTopBtn(down);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		showPopupBackToTopBtn(false);
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------- pinned sections

	/**
	 * The adapter position of the pinned row whose section holds the first visible row, or -1
	 * when that row is in place itself or there is none.
	 */
	private int findPinnedPosition() {
		if (mPinnedAdapter == null || getChildCount() == 0) {
			return -1;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mPinnedAdapter.getCount()) {
			return -1;
		}
		for (int p = first; p >= 0; p--) {
			if (mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(p))) {
				if (p == first && getChildAt(0).getTop() >= getPaddingTop()) {
					return -1;
				}
				return p;
			}
		}
		return -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int position = findPinnedPosition();
		if (position < 0) {
			mPinnedTop = Integer.MIN_VALUE;
			return;
		}
		if (position != mPinnedPosition || mPinnedView == null) {
			View convert = mPinnedView != null && mPinnedPosition >= 0
					&& mPinnedAdapter.getItemViewType(mPinnedPosition) == mPinnedAdapter.getItemViewType(position)
					? mPinnedView : null;
			mPinnedView = mPinnedAdapter.getView(position, convert, this);
			mPinnedPosition = position;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mPinnedView.getMeasuredHeight();
		mPinnedView.layout(0, 0, width, height);

		// The next pinned row below pushes this one up.
		int top = getPaddingTop();
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		for (int i = 1; i < getChildCount(); i++) {
			int p = first + i;
			if (p > position && p < mPinnedAdapter.getCount()
					&& mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(p))) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + height) {
					top = nextTop - height;
				}
				break;
			}
		}
		mPinnedTop = top;
		int saved = canvas.save();
		canvas.translate(getPaddingLeft(), top);
		canvas.clipRect(0, 0, width, height);
		mPinnedView.draw(canvas);
		canvas.restoreToCount(saved);
	}

	private boolean isOnPinned(MotionEvent ev) {
		return mPinnedView != null && mPinnedTop != Integer.MIN_VALUE
				&& ev.getY() >= mPinnedTop && ev.getY() < mPinnedTop + mPinnedView.getHeight();
	}

	/**
	 * A touch that starts on the pinned row belongs to that row, not to the row drawn under it:
	 * a tap on it is an item click on the pinned row.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchOnPinned = isOnPinned(ev);
		}
		if (mTouchOnPinned) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mTouchOnPinned = false;
				if (action == MotionEvent.ACTION_UP && isOnPinned(ev)) {
					int position = mPinnedPosition + getHeaderViewsCount();
					performItemClick(mPinnedView, position, getItemIdAtPosition(position));
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
