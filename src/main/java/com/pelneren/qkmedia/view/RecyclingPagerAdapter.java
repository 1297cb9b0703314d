package com.pelneren.qkmedia.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that builds its pages like a list adapter: a page removed from the pager is kept
 * and handed back to getView as the view to reuse.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final List<View> mScrapViews = new ArrayList<View>();

	/**
	 * Returns the page for position, filling convertView when it is not null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt after a change, so none is kept as it was.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
