package com.pelneren.base;

import android.view.View;

import com.lidroid.xutils.ViewUtils;

/**
 * A list item holder whose annotated view fields are filled from the item view.
 */
public class BaseHolder {

	public BaseHolder(View view) {
		ViewInjector.inject(this, view);
		ViewUtils.inject(this, view);
	}
}
