package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks for the next page when it is scrolled to its end. A footer row shows
 * "load more" and then "loading" until onLoadMoreComplete; setCanLoadMore(false) removes it once
 * the last page is in.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mLoadMoreListener;
	private boolean mCanLoadMore = true;
	private boolean mIsLoadingMore = false;
	private TextView mFooter;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		mFooter.setPadding(0, padding, 0, padding);
		mFooter.setText("加载更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (!canLoadMore && getFooterViewsCount() > 0) {
			removeFooterView(mFooter);
		} else if (canLoadMore && getFooterViewsCount() == 0) {
			addFooterView(mFooter, null, false);
		}
	}

	/**
	 * This list offers no pull-to-refresh, so there is nothing to switch; the callers turn it off.
	 */
	public void setCanRefresh(boolean canRefresh) {
	}

	/**
	 * Ends the loading state, so reaching the end asks for the next page again.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mFooter.setText("加载更多");
	}

	private void startLoadMore() {
		if (!mCanLoadMore || mIsLoadingMore || mLoadMoreListener == null) {
			return;
		}
		mIsLoadingMore = true;
		mFooter.setText("正在加载...");
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
