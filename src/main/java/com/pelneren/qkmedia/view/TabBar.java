/*
 * Tab strip that holds TabItemViews in mContent. addTabItem gives each item an equal share of
 * space and sends its clicks here. onClick and setCurrentItem both mark one item selected through
 * setItemSelected and then notify the listener. An item's getIndex must equal its child position,
 * because setItemSelected looks the item up by that index.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public class TabBar extends BaseView implements View.OnClickListener {

	public interface OnTabBarItemSelectedListener {
		public void onTabItemSelected(TabItemView view, int index);
	}

	@ViewInject(id = R.id.main_tab_bar_view)
	LinearLayout mContent;

	/**
	 * The bound allows index equal to the child count, where getChildAt returns null and the null
	 * check stops it. The listener is notified even if setItemSelected refused the change.
	 */
	public void setCurrentItem(int index) {
		if (index <= mContent.getChildCount()) {
			TabItemView tiv = (TabItemView) mContent.getChildAt(index);
			if (tiv != null) {
				setItemSelected(index);
				if (this.onTabBarItemSelectedListener != null) {
					this.onTabBarItemSelectedListener.onTabItemSelected(tiv, index);
				}
			}
		}
	};

	/**
	 * Assumes every child is a TabItemView. If the target's isCanSelected is false, every item
	 * keeps its current selected state.
	 */
	void setItemSelected(int index) {
		if (((TabItemView) mContent.getChildAt(index)).isCanSelected) {
			for (int i = 0; i < mContent.getChildCount(); i++) {
				TabItemView tiv = (TabItemView) mContent.getChildAt(i);
				if (i == index) {
					tiv.setSelected(true);
				} else {
					tiv.setSelected(false);
				}
			}
		}
	}

	/**
	 * A null drawable hides the item's badge; see TabItemView.setImageTagDrawable.
	 */
	public void setItemTagDrawable(int index, Drawable drawable) {
		if (index < mContent.getChildCount()) {
			TabItemView tiv = (TabItemView) mContent.getChildAt(index);
			if (tiv != null) {
				tiv.setImageTagDrawable(drawable);
			}
		}
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.main_tab_view);
	}

	public void addTabItem(TabItemView tabView, int index) {
		int flag = LinearLayout.LayoutParams.MATCH_PARENT;
		// MATCH_PARENT with weight 1 makes the items split the container's space equally along its
		// orientation.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(flag, flag, 1.0f);
		mContent.addView(tabView, index, para);
		tabView.setOnClickListener(this);
	}

	public OnTabBarItemSelectedListener getOnTabBarItemSelectedListener() {
		return onTabBarItemSelectedListener;
	}

	@Override
	public void onClick(View v) {

		// Without a listener, a click is ignored entirely and the selection does not change.
		if (this.onTabBarItemSelectedListener != null && v instanceof TabItemView) {
			TabItemView tabItemView = (TabItemView) v;
			setItemSelected(tabItemView.getIndex());
			this.onTabBarItemSelectedListener.onTabItemSelected(tabItemView, tabItemView.getIndex());
		}
	}

	public void setOnTabBarItemSelectedListener(OnTabBarItemSelectedListener listener) {
		this.onTabBarItemSelectedListener = listener;
	}

	OnTabBarItemSelectedListener onTabBarItemSelectedListener;
}
