/*
 * Shows a list of city rows with a section header pinned over the top row. The header's text and
 * position track whatever row is first on screen. setPinnedHeaderView installs the header and
 * makes this view its own scroll listener. onMeasure sizes the header, and onLayout and onScroll
 * pass the first visible position to configureHeaderView. That method asks the adapter for the
 * header state, sets the header's text and offset, and flags it for dispatchDraw to paint over the
 * children. The CityBaseAdapter overload of setAdapter must be called before the header is
 * configured, since the state and text lookups read mAdapter.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.adapter.CityBaseAdapter;
import com.pelneren.qkmedia.adapter.TicketDCityAdapter;
import com.pelneren.qkmedia.adapter.TicketSCityAdapter;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "PinnedHeaderListView";

	public static final int PINNED_HEADER_GONE = 0;

	public static final int PINNED_HEADER_VISIBLE = 1;

	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;

	/**
	 * Set by configureHeaderView and read by dispatchDraw; the header is painted only while this
	 * is true.
	 */
	private boolean mHeaderViewVisible;

	/**
	 * Header size taken in onMeasure and used as the header's layout bounds.
	 */
	private int mHeaderViewWidth;

	private int mHeaderViewHeight;

	private CityBaseAdapter mAdapter;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Requests a layout so the header gets measured and positioned. Registering this view as the
	 * scroll listener replaces any listener set earlier on the list.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		// Disable vertical fading when the pinned header is present
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
		setOnScrollListener(this);
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null) {
			return;
		}

		switch (getPinnedHeaderState(position)) {
		case PINNED_HEADER_GONE: {
			mHeaderViewVisible = false;
			break;
		}

		case PINNED_HEADER_VISIBLE: {
			configurePinnedHeader(position);
			// Lays the header out again only when it has moved, so each scroll frame does not
			// repeat the layout.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		}

		case PINNED_HEADER_PUSHED_UP: {
			// In this state the first child is the last row of its section, and the header follows
			// that row's bottom edge upward.
			View firstView = getChildAt(0);
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				int y;
				int alpha;
				// Example: headerHeight 40 and row bottom 25 give y = -15, so the header spans
				// -15..25 and its bottom meets the row's bottom. Once the row bottom is 40 or
				// more, y is 0.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				} else {
					y = 0;
				}
				configurePinnedHeader(position);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
			} else {
				Logger.w(TAG, "log_listView", "firstView ==null");
			}
			break;
		}
		}
	}

	/**
	 * Computes the state of the pinned header. It can be invisible, fully visible
	 * or partially pushed up out of the view.
	 */
	public int getPinnedHeaderState(int position) {

		// A negative position, such as the invalid position from an empty list, hides the header.
		if (position < 0) {
			return PINNED_HEADER_GONE;
		}

		int section = mAdapter.getSectionForPosition(position);
		int nextSectionPosition = mAdapter.getNextPositionForSection(section);
		// The header is pushed up only when the next section starts on the very next row. For
		// example, if the next section starts at 10, first visible row 9 is pushed up and row 8 is
		// not. A result of -1 means there is no next section, so the header stays fully visible.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the pinned header paints on top of them.
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private void configurePinnedHeader(int position) {
		String section;
		int sectionIndex = mAdapter.getSectionForPosition(position);
		// The adapter's section value is used as a character code, for example 65 becomes "A". The
		// "#" section is shown with the label 历史 instead.
		char sectionChar = (char) sectionIndex;
		section = String.valueOf(sectionChar);
		if (section.equals("#")) {
			section = "历史";
		}
		// The header layout must contain query_ticket_header_text, or the cast TextView is null
		// here.
		TextView textView = (TextView) mHeaderView.findViewById(R.id.query_ticket_header_text);
		textView.setText(section);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mHeaderView != null) {
			// The header is reset to the top first, then moved by configureHeaderView to the state
			// of the current first row.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not an attached child of the list, so it is measured here by hand
			// against the list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);

			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps a typed reference for section lookups. The else branch casts to TicketDCityAdapter, so
	 * only the two ticket city adapter types are accepted.
	 */
	public void setAdapter(CityBaseAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof TicketSCityAdapter) {
			mAdapter = (TicketSCityAdapter) adapter;
		} else {
			mAdapter = (TicketDCityAdapter) adapter;
		}
	}

}
