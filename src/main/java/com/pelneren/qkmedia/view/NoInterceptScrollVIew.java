/*
 * A ScrollView that never intercepts touches: onInterceptTouchEvent always returns false, so each
 * event goes to the child under the finger first.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoInterceptScrollVIew extends ScrollView {

	public NoInterceptScrollVIew(Context context) {
		super(context);
	}
	public NoInterceptScrollVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NoInterceptScrollVIew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
