/*
 * Adds a pull-to-stretch header to a vertical scroll view. The only child must be a LinearLayout,
 * and that layout's first child is the header. After the first layout pass, the header is hidden
 * by a negative top margin equal to its height. While the content is at the top or bottom edge,
 * vertical drags move that margin. On release, a Runnable posted to the handler steps the margin
 * back to the hidden value. onInterceptTouchEvent waits until the finger passes the touch slop,
 * then lets the parent take mostly horizontal drags.
 */
package com.pelneren.qkmedia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

@SuppressLint("NewApi")
public class MyScrollView extends ScrollView{
	public static final int VERTICAL = 1;

	/**
	 * Holds -1 when no previous move point is known; ACTION_DOWN sets it and ACTION_UP or
	 * ACTION_CANCEL resets it.
	 */
	private float mY = -1;//记录移动的Y坐标
	private static final int DEFAULT_POSITION = -1;
	
    private float mLastMotionX = 0.0f;
    private float mLastMotionY = 0.0f;
    private int mTouchSlop;
    private LinearLayout inner;
    private View header;
    /**
     * The header is hidden exactly when its topMargin equals -hideHeaderHeight; this stays 0 until
     * the first global layout.
     */
    private int hideHeaderHeight=0; // header隐藏时的拉至高度
    
    Handler mhandler = new Handler();
	/**
	 * Pixels moved per animation frame, set to a fifth of the header height; a 100px header moves
	 * 20px per frame.
	 */
	int resumeSpeed = 0;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean allow = true;
        try {
            final float x = ev.getX(0);
            final float y = ev.getY(0);
            switch (ev.getAction()) {
              case MotionEvent.ACTION_DOWN:
                   // Until the direction is known, the parent is told not to intercept, so this
                   // view keeps the gesture.
                   this.getParent().requestDisallowInterceptTouchEvent(true);
                   mLastMotionX = x;
                   mLastMotionY = y;
                   break;
              case MotionEvent.ACTION_MOVE:
                   final int xDiff = (int) Math.abs(x - mLastMotionX);
                   final int yDiff = (int) Math.abs(y - mLastMotionY);
                   // Compares squared distances to avoid a square root: with slop 8, dx 5 and dy 6
                   // give 25+36=61, which is below 64, so nothing is decided yet.
                   boolean left = (xDiff * xDiff + yDiff * yDiff) > mTouchSlop * mTouchSlop;
                   if (left) {
                        // A mostly vertical drag is claimed here by returning true, which routes
                        // the rest of the gesture to onTouchEvent.
                        if(xDiff < yDiff) {
                        	this.getParent().requestDisallowInterceptTouchEvent(true);
                        	return allow;
                        } else {
                        	// A mostly horizontal drag lets the parent intercept, and the
                        	// ScrollView's own decision is returned.
                        	this.getParent().requestDisallowInterceptTouchEvent(false);
                        	return super.onInterceptTouchEvent(ev);
                        }
                   }
                 break;
              default:
                   this.getParent().requestDisallowInterceptTouchEvent(false);
                   break;
            }
            allow = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException t) {
             allow = false;
        }
         return allow;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean canMove = false;
		try {
			// Pull handling runs only once onFinishInflate has found a child; if it does not
			// consume the event, normal scrolling handles it.
			if (null != inner) {
				canMove = commOnTouchEvent(ev);
			}
			if(!canMove) {
				canMove = super.onTouchEvent(ev);
			}
		} catch (Exception e) {
		}
		return canMove;
	}
	
	public boolean commOnTouchEvent(MotionEvent ev) {
		boolean canMove = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isNeedAnimation()) {
				animation();
			}
			mY = DEFAULT_POSITION;
			break;
		case MotionEvent.ACTION_MOVE:
			float currentY = ev.getY();
			// This is the finger movement since the last MOVE. When mY is the sentinel (for
			// example, when the gesture was claimed on a MOVE and no DOWN reached here), the first
			// delta is 0.
			int raw = (int) (currentY - (isDefaultPosition(mY) ? currentY : mY));
			mY = currentY;
			if (isNeedMove() && raw != 0
					&& !(raw < 0 && getScrollY() == 0 && inner.getHeight() > getHeight() && !isNeedAnimation())) {
				canMove = true;
				MarginLayoutParams margin = (MarginLayoutParams) header
						.getLayoutParams();
				// The header moves at half the finger speed: a 30px drag changes the margin by
				// 15px.
				margin.topMargin = margin.topMargin + raw / 2;
				header.setLayoutParams(margin);
				inner.invalidate();
			}
			break;
		}
		return canMove;
	}
	
	
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 
		// The scaled touch slop is the distance a finger must travel before onInterceptTouchEvent
		// picks a direction.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	/**
	 * 回弹动画：逐帧将header的topMargin恢复到隐藏位置
	 */
	public void animation() {
		mhandler.post(new Runnable() {
			@Override
			public void run() {
				boolean canRe = false;
				MarginLayoutParams margin = (MarginLayoutParams) header
						.getLayoutParams();
				// Pulled down past hidden: the margin shrinks by resumeSpeed per frame and is
				// clamped so it never passes -hideHeaderHeight.
				if (margin.topMargin > -hideHeaderHeight) {
					// 要防止减没了。
					int temp = margin.topMargin - resumeSpeed;
					if (temp < -hideHeaderHeight) {
						margin.topMargin = -hideHeaderHeight;
						canRe = true;
					} else {
						margin.topMargin = temp;
					}
					header.setLayoutParams(margin);
					inner.invalidate();
				} else if (margin.topMargin < -hideHeaderHeight) {
					// 要防止减过头。
					int temp = margin.topMargin + resumeSpeed;
					if (temp > -hideHeaderHeight) {
						margin.topMargin = -hideHeaderHeight;
						canRe = true;
					} else {
						margin.topMargin = temp;
					}
					header.setLayoutParams(margin);
					inner.invalidate();
				} else {
					canRe = true;
				}
				if (!canRe) {
					// The Runnable re-posts itself once per step until the margin reaches the
					// hidden value.
					mhandler.post(this);
				}
			}
		});
	}
	
	/**
	 * 回弹几像素，Y轴，可拉伸时，回退。
	 */
	public boolean isNeedAnimation() {
		MarginLayoutParams margin = (MarginLayoutParams) header
				.getLayoutParams();
		// True while the header is displaced in either direction; a release then starts the return
		// animation.
		return margin.topMargin != -hideHeaderHeight;
	}
	
	/**
	 * 
	 * 在设置绑定完成后，立即读取position，然后改变view，但是view本身的width，height还未等到绘制完成后才等到值，导致高度宽度
	 * 取得值是0.回到之前position也需要获得View高度，这里必须是已经绘制完毕才能获取高，所以这里改为异步联系来获取
	 * 
	 */
	private void readHeight() {
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						MarginLayoutParams margin = (MarginLayoutParams) header
								.getLayoutParams();
						// The height is read only after layout, when it is non-zero. The margin
						// then hides the header, and the listener removes itself so this runs
						// once. Below API 16 the older method name is used.
						hideHeaderHeight = header.getHeight();
						resumeSpeed = hideHeaderHeight / 5;
						margin.topMargin = -hideHeaderHeight;
						header.setLayoutParams(margin);
						if (Build.VERSION.SDK_INT < 16) {
							header.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							header.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
	}
	/**
	 * 是否需要移动view
	 */
	private boolean isNeedMove() {
		MarginLayoutParams margin = (MarginLayoutParams) header
				.getLayoutParams();
		// 在顶部、底部，或header未处于隐藏位置时需要移动
		return getScrollY() == 0
				|| getScrollY() >= (inner.getHeight() - getHeight())
				|| margin.topMargin != -hideHeaderHeight;
	}
	
	/**
	 * view是否是在初始化那里
	 */
	private boolean isDefaultPosition(float y) {
		return y == DEFAULT_POSITION;
	}
	
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			// The first child must be a LinearLayout for this cast, and its own first child
			// becomes the header.
			inner = (LinearLayout) getChildAt(0);
			header = inner.getChildAt(0);
			readHeight();
		}
	}
}
