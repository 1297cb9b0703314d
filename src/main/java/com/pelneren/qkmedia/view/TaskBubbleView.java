/*
 * Bubble around a NoticeView with a background and a row of arrow markers. The constructor sends
 * notice clicks to a MainActivity host. fetchNotice asks the NoticeView for notices. destroy
 * removes the click listener, calls closeRegister and drops the NoticeView, so later fetchNotice
 * calls do nothing.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.MainActivity;

public class TaskBubbleView extends BaseView {

	static final String	       TAG	    = TaskBubbleView.class.getSimpleName();
	@ViewInject(id = R.id.notice_view)
	NoticeView	               mNoticeView;

	@ViewInject(id = R.id.notice_bg_view)
	View	                   mNoticeBg;

	@ViewInject(id = R.id.my_taks_bubble_arrows)
	LinearLayout	           arraws;

	public TaskBubbleView(Context context) {
		this(context, null);
	}

	public void destroy() {
		if (mNoticeView != null) {
			mNoticeView.setClickListener(null);
			mNoticeView.closeRegister();
		}
		// After this, fetchNotice and a second destroy find null and return without action.
		mNoticeView = null;
	}

	public void fetchNotice() {
		if (mNoticeView != null) {
			mNoticeView.getNotice();
		}
	}

	public TaskBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.my_task_bubble_view);
		// Notice clicks go to MainActivity; another host (InternetActivity) gets none. Skipped in
		// edit mode, where that context is not available.
		if (!isInEditMode()) {
			mNoticeBg.setVisibility(View.GONE);
			mNoticeView.setClickListener(getContext() instanceof MainActivity ? (MainActivity) getContext() : null);
			mNoticeView.setParent(this);
			// Makes this container non-clickable.
			setClickable(false);
		}
	}

	/**
	 * Shows or hides the bubble and its background together. Each call also makes the arrow at
	 * index 1 visible, whatever show is.
	 */
	public void setShwoNotice(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);

		mNoticeBg.setVisibility(show ? View.VISIBLE : View.GONE);
		showArraw(1, true);
	}

	public void showArraw(int index, boolean show) {
		// An index past the arrow count is ignored. Hidden arrows use INVISIBLE, so they keep
		// their space in the row.
		if (arraws != null && index < arraws.getChildCount()) {
			arraws.getChildAt(index).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
