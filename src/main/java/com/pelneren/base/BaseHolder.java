package com.pelneren.base;

import android.view.View;

import com.lidroid.xutils.ViewUtils;

/**
 * A list item holder whose annotated view fields are filled from the item view.
 */
public class BaseHolder {

	private final View contentView;

	public BaseHolder(View view) {
		contentView = view;
		ViewInjector.inject(this, view);
		ViewUtils.inject(this, view);
	}

	public View getContentView() {
		return contentView;
	}
}
