/*
 * A list view that lets the user pull down from the top to stretch a header filler view and slide
 * a separate image view down with it, then animates both back on release. On touch-down it records
 * the start positions and builds a TouchTool anchored at the header's bottom. Each move while
 * pulling turns the finger distance into a damped header height and a smaller image offset.
 * Release or cancel runs the roll-back animation. The scroll callbacks keep isTop current, and
 * both views must be set before touches arrive, since dispatchTouchEvent reads them directly.
 */
package com.pelneren.xunwei.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PullListView2 extends MyPinnedSectionListView implements AbsListView.OnScrollListener {
	final String TAG = PullListView2.class.getSimpleName();
	
	/**
	 * True while a downward pull is in progress; while set, touch events are not passed on to the
	 * list, so it does not scroll.
	 */
	boolean isMoving = false;
	/**
	 * Set by the scroll callbacks; a pull can only begin while this is true.
	 */
	boolean isTop = true;
	private static final int MAX_DY = 200;
	private static final int DURATION = 300;
	/**
	 * Added to the header's bottom to form the TouchTool end point.
	 */
	private static final int LEN = 200;
	
	public PullListView2(Context context) {
		super(context);
		init(context, null);
	}

	public PullListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	ImageView pullImageView;
	View headerFillView;

	public void setPullImageView(ImageView img){
		pullImageView = img;
	}
	public void setHeaderFillView(View v){
		addHeaderView(v);
		headerFillView = v;
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setOnScrollListener(this);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	float currentX, currentY;
	float startX, startY;
	int top, left, headStartY;
	private int mInitTop;
	private int mCurTop;
	int imageViewH;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int act = event.getAction();
		currentX = event.getX();
		currentY = event.getY();

		headerFillView.getTop();

		switch (act) {
		case MotionEvent.ACTION_DOWN:
			// The image's top at touch start is the value the roll-back animates back to.
			mCurTop = mInitTop = pullImageView.getTop();
			left = headerFillView.getLeft();
			top = headerFillView.getBottom();
			// The header's height, not the image's, is stored here and becomes the roll-back
			// target height.
			imageViewH = headerFillView.getHeight();
			 startX = currentX;
			 startY = currentY;
			 
			 View v = getChildAt(0);
			 if(v != null){
				// Zero means the first visible child sits at the list's top edge, the only case in
				// which a move resizes the header.
				headStartY = (int) v.getY();
				tool = new TouchTool(headerFillView.getLeft(), headerFillView.getBottom(),
						headerFillView.getLeft(), headerFillView.getBottom() + LEN);
			 }
			  
			 
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(isTop){
				isMoving = false;
				rollBackAnimation();
				invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Moving below the start point starts a pull, and moving back above it ends the pull.
			if (isTop && currentY > startY) {
				isMoving = true;
			}
			if(isMoving && currentY < startY){
				isMoving = false;
			}
			// isMoving现在用于判断手势意图
			// headStartY == 0,表示列表在顶部，该刷新header高度(通过param)
			if(isMoving && headStartY == 0 && tool != null)	{
				int deltaY = (int) (currentY - startY);
				int yy = tool.getScrollY(deltaY);
				// The new height is applied only between the header's bottom at touch-down and the
				// image's bottom, so the header never shrinks below its start size or grows past
				// the image.
				if(yy >= top && yy <= pullImageView.getBottom()){
					AbsListView.LayoutParams p = (android.widget.AbsListView.LayoutParams) headerFillView.getLayoutParams();
					p.height = yy;
					headerFillView.setLayoutParams(p);
					 
					//offset for Y,图片随手势下移deltaY的0.2倍，最多到0
					float camH = deltaY * 0.2f;
					mCurTop = (int) (mInitTop + camH);
					if(mCurTop > 0){
						mCurTop = 0;
					}
					MarginLayoutParams m = (MarginLayoutParams) pullImageView.getLayoutParams();
					m.setMargins(0, mCurTop, 0, 0);
					pullImageView.setLayoutParams(m);
				}
			}
			break;
		}

		// While pulling, super is skipped and false is returned, so the list itself ignores the
		// gesture.
		if (!isMoving)
			return super.dispatchTouchEvent(event);
		return false;
	}

	TouchTool tool;

	// 把手指位移按阻尼系数换算成坐标
	public class TouchTool {
		private int startX;
		private int startY;

		public TouchTool(int startX, int startY, int endX, int endY) {
			this.startX = startX;
			this.startY = startY;
		}

		public int getScrollX(float dx) {
			int xx = (int) (startX + dx / 2.5f);
			return xx;
		}

		/**
		 * Divides the finger distance by 3.5 as damping: dy 35 gives startY + 10. getScrollX does
		 * the same with 2.5.
		 */
		public int getScrollY(float dy) {
			int yy = (int) (startY + dy / 3.5f);
			return yy;
		}
	}

	/**
	 * Two animators run side by side for DURATION ms: the image margin goes from mCurTop back to
	 * mInitTop, and the header height goes from its current value back to imageViewH.
	 */
	private void rollBackAnimation() {
		ValueAnimator animator = ValueAnimator.ofInt(mCurTop, mInitTop);
		animator.setTarget(pullImageView);
		animator.setDuration(DURATION).start();
		
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                		pullImageView.getLayoutParams());
                margin.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                // The copied margins are wrapped in RelativeLayout params for the image's parent
                // layout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                		margin);
                pullImageView.setLayoutParams(layoutParams);
            }
        });

        animator = ValueAnimator.ofInt(headerFillView.getHeight(), imageViewH);
        animator.setTarget(pullImageView);
        animator.setDuration(DURATION).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AbsListView.LayoutParams p = (android.widget.AbsListView.LayoutParams) headerFillView.getLayoutParams();
                p.height = (Integer) animation.getAnimatedValue();
                headerFillView.setLayoutParams(p);
            }
        });
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, isTop is true only if the first child's Y is exactly 0; an empty
		// list leaves it unchanged.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(view.getChildCount() > 0){
				View v = view.getChildAt(0);
				if(v.getY() == 0){
					isTop = true;
				}else{
					isTop = false;
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The same check runs on every scroll callback, as long as the adapter reports at least
		// one item.
		if(totalItemCount != 0){
			View v = view.getChildAt(0);
			if(v.getY() == 0){
				isTop = true;
			}else{
				isTop = false;
			}
		}
	}

}
