package com.pelneren.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;

/**
 * A view made from a layout: the layout is inflated into this FrameLayout and the annotated
 * view fields are filled from it.
 */
public class BaseView extends FrameLayout {

	public BaseView(Context context, AttributeSet attrs, int layout) {
		this(context, attrs, 0, layout);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle, int layout) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(layout, this, true);
		ViewInjector.inject(this, this);
		ViewUtils.inject(this, this);
	}
}
