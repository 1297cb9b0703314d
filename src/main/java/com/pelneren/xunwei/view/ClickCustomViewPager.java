/*
 * A ViewPager that reports single taps and keeps its parent from taking horizontal drags.
 * onTouchEvent stores the press point on down and marks the gesture as moved once either axis
 * strays more than 10 px. Mostly vertical moves go back to the parent, and a release within 10 px
 * fires the listener before normal pager handling.
 */
package com.pelneren.xunwei.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickCustomViewPager extends ViewPager {
	
	OnSingleTouchListener onSingleTouchListener;
	PointF downP = new PointF();
	PointF curP = new PointF();
	private boolean moved;

	public ClickCustomViewPager(Context context) {
		super(context);
	}

	public ClickCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		curP.x = event.getX();
		curP.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = event.getX();
			downP.y = event.getY();
			// moved is cleared on each new press, so one gesture's drag does not affect the next
			// one.
			moved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
			if ((Math.abs(curP.x - downP.x) > 10) || (Math.abs(curP.y - downP.y) > 10)) {
				moved = true;
			}
			// mostly vertical movement is not handled by the pager
			if (Math.abs(curP.x - downP.x) < Math.abs(curP.y - downP.y)) {
				getParent().requestDisallowInterceptTouchEvent(false);
				// Returning before super means the pager ignores this move; for example, a move
				// with dx=4 and dy=12 is left to the parent.
				return false;
			}
		}
		
		// a release close to the press point counts as a single tap
		if (event.getAction() == MotionEvent.ACTION_UP && !moved && (Math.abs(curP.x - downP.x) <= 10) && (Math.abs(curP.y - downP.y) <= 10)) {
			onSingleTouch();
		}
		result = super.onTouchEvent(event);
		
		return result;
	}

	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
	
	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

}
