/*
 * A loading arc that animates itself. Each onDraw draws the arc, moves its sweep and start angle
 * forward, and posts an invalidate 2 ms later, so every frame schedules the next one. The sweep
 * grows by 5 degrees per frame up to 300; then the arc draws backward and shrinks by 8 degrees per
 * frame until it reaches 0 and grows again. Line width, color and padding come from the styleable
 * by index and are kept in dp.
 */
package com.pelneren.xunwei.view;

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

	private int mSpinerColor = Color.parseColor("#3399ff");
	private float mLineW = 2.5f;
	Paint mPaint;

	final int MAX_DEGREE = 300;
	final int MAX_START_INTERVAL = 1;
	final int MAX_DEGREE_INTERVAL = 8;
	final int MIN_DEGREE_INTERVAL = 5;
	final int MAX_TIMER_INTERVAL = 2;

	public CustomSpiner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSpiner(Context context) {
		this(context, null, 0);
	}

	public CustomSpiner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Spiner);

		final int n = array.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = array.getIndex(i);
			switch (attr) {
			case 3:
				// The value is converted to whole dp because onDraw converts it back to px. For
				// example, 5 px at density 2 gives (int)(2.5+0.5)=3 dp, which is drawn as 6 px.
				mLineW = px2dip(array.getDimension(attr, 2.5f));
				Log.i("xxxx", "mLineW=" + mLineW);
				break;
			case 4:
				mSpinerColor = array.getColor(attr, Color.parseColor("#3399ff"));
				break;
			case 5:
				mPadding = px2dip(array.getDimension(attr, 8));
				Log.i("xxxx", "mPadding=" + mPadding);
				break;
			default:
				break;
			}
		}

		array.recycle();
		// Padding is raised to at least the line width so that the stroke, which is centered on
		// the arc bounds, keeps inside the view.
		if (mPadding < mLineW) {
			mPadding = mLineW;
		}
	}

	private float dip2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// The result is rounded to a whole pixel but returned as a float.
		return (int) (dpValue * scale + 0.5f);
	}

	private float px2dip(float pxValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private float mPadding = 3f;

	RectF mRectf;

	/**
	 * The square bounds are computed once from the current size and cached, so later size changes
	 * are not picked up. Example: w=100, h=60 and 3 dp padding at density 2 give 6 px, so d=48,
	 * x=26 and y=6.
	 */
	private RectF getRectf() {
		if (mRectf != null)
			return mRectf;
		int w = getWidth();
		int h = getHeight();
		float panding = dip2px(mPadding);
		float d;
		if (w <= h) {
			d = w - panding * 2;
		} else {
			d = h - panding * 2;
		}
		float x = (w - d) / 2;
		float y = (h - d) / 2;

		if (mRectf == null)
			mRectf = new RectF(x, y, x + d, y + d);

		return mRectf;
	}

	float curDegree = 100f;
	float startDegree = 270f;

	enum DrawState {
		expand, reduce
	}

	DrawState state = DrawState.expand;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		mPaint.setColor(mSpinerColor);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(dip2px(mLineW));
		mPaint.setStyle(Paint.Style.STROKE);

		// At 300 degrees the arc switches to shrinking, and the start angle moves back by
		// MAX_DEGREE/5, which is 60 with integer division.
		if (curDegree >= MAX_DEGREE) { // 缩
			state = DrawState.reduce;
			startDegree -= MAX_DEGREE / 5;
		} else if (curDegree <= 0) { // 伸
			state = DrawState.expand;
			curDegree = 1;
		}

		if (startDegree >= 360f)
			startDegree = 0f;

		if (state.equals(DrawState.expand)) {
			canvas.drawArc(getRectf(), startDegree, curDegree, false, mPaint);
		} else {
			// A negative sweep draws the arc backward from the start angle.
			canvas.drawArc(getRectf(), startDegree, -curDegree, false, mPaint);
		}

		mPaint.reset();

		if (state.equals(DrawState.expand)) {
			curDegree += MIN_DEGREE_INTERVAL;
		} else {
			curDegree -= MAX_DEGREE_INTERVAL;
		}

		startDegree += MAX_START_INTERVAL;

		// The posted invalidate calls onDraw again, which posts the next frame and keeps the loop
		// running.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, MAX_TIMER_INTERVAL);
	}

	Handler mHandler = new Handler();

	/**
	 * The new value is used from the next frame that is drawn.
	 */
	public void setColor(int c) {
		mSpinerColor = c;
	}

	/**
	 * The value is taken in dp, because onDraw converts it with dip2px.
	 */
	public void setLineWidth(int lineW) {
		mLineW = lineW;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// A visible state calls invalidate to draw a frame, which restarts the posting loop from
		// onDraw.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			mHandler.removeCallbacks(null, null);
		} else {
			invalidate();
		}
	}
}
