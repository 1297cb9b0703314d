/*
 * Refresh overlay with a loading panel that showWaitingView and closeWaitingView switch on and
 * off. onInterceptTouchEvent takes touches away from the children unless the panel is hidden and
 * NetworkManager's isNetChange map holds true for this view's tag. Pass-through therefore depends
 * on the view's tag being set to a key of that map.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.system.NetworkManager;

public class ResRefreshView extends BaseView {

	private static final String TAG = ResRefreshView.class.getSimpleName();

	@ViewInject(id = R.id.id_refresh_loading)
	LinearLayout loading;

	@ViewInject(id = R.id.id_refresh_view)
	public View touchView;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (loading.getVisibility() != View.VISIBLE) {
			String tag = (String) getTag();
			Boolean net = NetworkManager.getInstance().isNetChange.get(tag);
			if (tag != null && net != null && net == true) { // 网络变更
				return false;
			}
		}

		return true;
	}

	public ResRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.layout_refresh_view);
	}

	public void closeWaitingView() {
		Logger.logD(TAG, Consts.LOG_DB_SYNC, "closeWaitingView->tag={}", getTag());
		// Restores clickability on touchView. showWaitingView does not change it, so whatever code
		// disables it relies on this call to undo that.
		touchView.setClickable(true);
		loading.setVisibility(View.GONE);
	}

	public void showWaitingView() {
		Logger.logD(TAG, Consts.LOG_DB_SYNC, "showWaitingView->tag={}", getTag());
		loading.setVisibility(View.VISIBLE);
	}
}
