package com.pelneren.qkmedia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: a grey cover over the views beneath it that the finger wipes away. When a
 * stroke ends with more than COMPLETE_PERCENT of the cover gone, the rest disappears and the
 * listener's complete() is called, once until reset().
 */
public class GuaGuaKa extends View {

	public interface OnGuaGuaKaCompleteListener {
		void complete();
	}

	private static final int COVER_COLOR = Color.rgb(0xc0, 0xc0, 0xc0);
	private static final int COMPLETE_PERCENT = 60;

	private OnGuaGuaKaCompleteListener mListener;
	private Bitmap mCover;
	private Canvas mCoverCanvas;
	private final Path mPath = new Path();
	private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mComplete = false;

	public GuaGuaKa(Context context) {
		super(context);
		init();
	}

	public GuaGuaKa(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuaGuaKa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics()));
	}

	public void setOnGuaGuaKaCompleteListener(OnGuaGuaKaCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Covers the card again for the next draw.
	 */
	public void reset() {
		mComplete = false;
		mPath.reset();
		if (mCover != null) {
			mCover.eraseColor(COVER_COLOR);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCover.eraseColor(COVER_COLOR);
			mCoverCanvas = new Canvas(mCover);
			mPath.reset();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mComplete && mCover != null) {
			canvas.drawBitmap(mCover, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mComplete || mCover == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPath.moveTo(x, y);
		}
		mPath.lineTo(x, y);
		mCoverCanvas.drawPath(mPath, mErasePaint);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			checkComplete();
		}
		invalidate();
		return true;
	}

	private void checkComplete() {
		int w = mCover.getWidth();
		int h = mCover.getHeight();
		int[] pixels = new int[w * h];
		mCover.getPixels(pixels, 0, w, 0, 0, w, h);
		int cleared = 0;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) == 0) {
				cleared++;
			}
		}
		if (cleared * 100L > COMPLETE_PERCENT * (long) pixels.length) {
			mComplete = true;
			if (mListener != null) {
				mListener.complete();
			}
		}
	}
}
