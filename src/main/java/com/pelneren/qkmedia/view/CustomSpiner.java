/*
 * Draws an endlessly animated arc spinner. Each onDraw paints one frame and posts an invalidate 2
 * ms later, so drawing drives its own loop; hiding the view removes pending callbacks and showing
 * it invalidates to restart. The sweep grows until it reaches MAX_DEGREE, then shrinks back to
 * zero drawn in the opposite direction, while the start angle creeps forward one degree per frame.
 * Line width and padding are kept in dp and turned into pixels when drawing.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelneren.qkmedia.R;

public class CustomSpiner extends View {
	enum DrawState {
		expand, reduce
	}

	/**
	 * The sweep in degrees at which the arc switches from growing to shrinking.
	 */
	final int MAX_DEGREE = 300;
	final int MAX_START_INTERVAL = 1;
	final int MAX_DEGREE_INTERVAL = 8;
	final int MIN_DEGREE_INTERVAL = 5;
	final int MAX_TIMER_INTERVAL = 2;
	private float mPadding = 3;
	private float mLineW = 2.5f;;
	private int mSpinerColor;
	/**
	 * Starts at 100 degrees (300 / 3 in integer arithmetic), so the first frames are already
	 * part-way through the grow phase.
	 */
	float curDegree = MAX_DEGREE / 3;
	float startDegree = 270;
	DrawState state = DrawState.expand;
	Handler mHandler = new Handler();
	RectF mRectf;
	Paint mPaint = new Paint();

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			mHandler.removeCallbacks(null, null);
		} else {
			invalidate();
		}
	}

	public CustomSpiner(Context context) {
		this(context, null);
	}

	public CustomSpiner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSpiner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSpinerColor = Color.parseColor("#3399ff");
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Spiner);
		int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			// indices within R.styleable.Spiner: 0 line width, 1 color, 2 padding
			switch (attr) {
			case 0:
				mLineW = a.getDimension(attr, 2.5f);
				// Stored in dp rounded to a whole number. For instance, 5 px at density 2 gives 3
				// dp, which onDraw turns back into 6 px.
				mLineW = px2dip(mLineW);
				Log.i("xxxx", "mLineW=" + mLineW);
				break;
			case 2:
				mPadding = a.getDimension(attr, 8.0f);
				mPadding = px2dip(mPadding);
				Log.i("xxxx", "mPadding=" + mPadding);
				break;
			case 1:
				mSpinerColor = a.getColor(attr, Color.parseColor("#3399ff"));
				break;
			}
		}
		a.recycle();
		// Keeps at least one line width of margin so the stroke, which is centred on the arc's
		// path, is not cut off at the view edge.
		if (mPadding < mLineW)
			mPadding = mLineW;
	}

	private float dip2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private float px2dip(float pxValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);

	}

	/**
	 * Computed once from the size at the first draw and reused afterwards. The square's side is
	 * the shorter dimension minus padding on both sides, centred along the longer one: a 100 by 60
	 * view with 6 px padding gives a side of 48 and the rectangle (26, 6, 74, 54).
	 */
	private RectF getRectf() {
		if (mRectf != null) {
			return mRectf;
		}
		float l, t, r, b;
		int width = getWidth();
		int height = getHeight();
		float diam;
		float pdPx = dip2px(mPadding);
		if (width <= height) {
			diam = width - pdPx * 2;
		} else {
			diam = height - pdPx * 2;
		}
		if (width < height) {
			l = pdPx;
			t = (height - diam) / 2;
		} else {
			l = (width - diam) / 2;
			t = pdPx;
		}
		r = l + diam;
		b = t + diam;
		if (mRectf == null) {
			mRectf = new RectF(l, t, r, b);
		}
		return mRectf;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = 0;
		canvas.drawColor(color);
		mPaint.setColor(mSpinerColor);
		mPaint.setAntiAlias(true);
		float lineW = dip2px(mLineW);
		mPaint.setStrokeWidth(lineW);
		mPaint.setStyle(Paint.Style.STROKE);
		RectF r = getRectf();
		// From 100 the sweep grows by 5 per frame and first reaches 300 after 40 frames. The start
		// then jumps back 60 degrees, and the sweep falls by 8 per frame until it reaches -4,
		// where it restarts at 1.
		if (curDegree >= MAX_DEGREE) {
			state = DrawState.reduce;
			startDegree -= MAX_DEGREE / 5;
		} else if (curDegree <= 0) {
			state = DrawState.expand;
			curDegree = MAX_START_INTERVAL;
		}
		if (startDegree >= 360) {
			startDegree = 0;
		}
		if (state.equals(DrawState.expand)) {
			canvas.drawArc(r, startDegree, curDegree, false, mPaint);
		} else {
			// The negative sweep draws the shrinking arc backwards from the start angle.
			canvas.drawArc(r, startDegree, -curDegree, false, mPaint);
		}
		mPaint.reset();
		if (state.equals(DrawState.expand)) {
			curDegree += MIN_DEGREE_INTERVAL;
		} else {
			curDegree -= MAX_DEGREE_INTERVAL;
		}
		startDegree += MAX_START_INTERVAL;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, MAX_TIMER_INTERVAL);
	}

	public void setColor(int color) {
		mSpinerColor = color;
	}

	/**
	 * Taken as dp, because onDraw converts mLineW with dip2px. A new width or color shows from the
	 * next frame.
	 */
	public void setLineWidth(int w) {
		mLineW = w;
	}

}
