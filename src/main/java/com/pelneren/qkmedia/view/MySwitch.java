/*
 * Draws an on/off switch from three bitmaps: a background for each state and a knob drawn over it.
 * The view listens to its own touches. A drag moves the knob with the finger, and every release or
 * cancel flips the state and calls the listener. setChecked changes the state without calling the
 * listener.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelneren.qkmedia.R;

public class MySwitch extends View implements View.OnTouchListener {
	private Bitmap mOnBg, mOffBg, mSlipBg;
	/**
	 * The switch starts checked, so it draws the on background with the knob at the right.
	 */
	private boolean mNowChecked = true;//初始设置为true
	private float mDownX, mNowX;//按下时的x,当前的x
	private boolean mOnSlip = false;//是否在滑动
	private OnChangedListener mChgLsn;//监听接口
	
	public interface OnChangedListener {
	 	abstract void OnChanged(View switchView, boolean checkState);
	}

	public MySwitch(Context context) {
		super(context);
		init();
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mOnBg = BitmapFactory.decodeResource(this.getResources(),			
				R.drawable.bg_switch_on);
		
		mOffBg = BitmapFactory.decodeResource(this.getResources(),		
				R.drawable.bg_switch_off);
		
		mSlipBg = BitmapFactory.decodeResource(this.getResources(),		
				R.drawable.ico_switch);
	
		// Touches arrive through this OnTouchListener, so onTouch drives dragging and toggling.
		setOnTouchListener(this);//设置监听器，也可以直接复写OnTouchEvent
	}

	/**
	 * 获取当前的状态
	 */
	public boolean getCheckState() {
		return mNowChecked;
	}
	
	/**
	 * 绘图函数
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		
		// 对状态对应的背景进行绘图
		if (mNowChecked == false) {	
			canvas.drawBitmap(mOffBg, matrix, paint);
		} else {
			canvas.drawBitmap(mOnBg, matrix, paint);
		}
		
		// 对滑动块进行绘图
		if (mOnSlip) {	//是否是在滑动状态
			// While dragging, the knob is centred on the finger's x position; past the background
			// width, it is pinned at the right edge minus half a knob.
			if (mNowX >= mOnBg.getWidth()) {	//是否划出指定范围,不能让滑块跑到外头,必须换算成滑块的中心点.	
				x = mOnBg.getWidth() - mSlipBg.getWidth() / 2;	//减去滑块1/2的长度
			} else {
				x = mNowX - mSlipBg.getWidth() / 2.0f;
			}
		} else {
			if (mNowChecked == false) {	
				x = 0;
			} else {
				// At rest, the knob sits at 0 when off and at the right edge when on: a 100px
				// background with a 40px knob gives x = 60.
				x = mOnBg.getWidth() - mSlipBg.getWidth();
			}
		}	
		
		// 对滑块滑动进行异常处理，不能让滑块出界
		if (x < 0) {
			x = 0;
		} else if (x > mOnBg.getWidth() - mSlipBg.getWidth()) {
			x = mOnBg.getWidth() - mSlipBg.getWidth();
		}	
		canvas.drawBitmap(mSlipBg, x, 0, paint);
	}
	
	/**
	 * 触屏事件
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE://滑动
				mNowX = event.getX();
				mOnSlip = true;
				break;
			case MotionEvent.ACTION_DOWN:	//按下
				// A press outside the on-background bitmap's bounds returns false, so the state is
				// not toggled here.
				if (event.getX() > mOnBg.getWidth() || event.getY() > mOnBg.getHeight()) {
					return false;
				}
				mDownX = event.getX();
				mNowX = mDownX;
				break;
			case MotionEvent.ACTION_CANCEL:	//移动到控件之外，取消
			case MotionEvent.ACTION_UP:
				mOnSlip = false;
				boolean lastChecked = mNowChecked;
				// 抬起时切换状态
				if (!mNowChecked) {
					mNowChecked = true;	
				} else {
					mNowChecked = false;
				}
				
				// The listener is called with the new state whenever one is set.
				if (mChgLsn != null && lastChecked != mNowChecked) {
					mChgLsn.OnChanged(this, mNowChecked);//监听回调
				}
				break;
		}
		
		invalidate();	
		return true;	
	}
	
	public void setChecked(boolean bChecked) {
		// Only a real change redraws the view; the listener is not called from here.
		if (mNowChecked != bChecked) { // 新旧状态不同，才处理     
			mNowChecked = bChecked;     
			invalidate();
		 }    
	}   
	
	public void setOnChangedListener(OnChangedListener l) {
		mChgLsn = l;	
	}
}
