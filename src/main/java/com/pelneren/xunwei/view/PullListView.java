/*
 * A ListView that stretches a header image when the user drags down while the list sits at its
 * top. When the finger lifts, it animates the image back to the height recorded at the start of
 * the gesture. Scroll callbacks keep isTop current. dispatchTouchEvent records the image geometry
 * on ACTION_DOWN, sets isMoving once a downward drag starts at the top, and resizes the header on
 * each move. setPullImageView must be called before any touch event, since dispatchTouchEvent
 * reads pullImageView unconditionally.
 */
package com.pelneren.xunwei.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

public  class PullListView extends ListView implements AbsListView.OnScrollListener{

    final String TAG = PullListView.class.getSimpleName();
    private static final int LEN = 200;
    private static final int MAX_DY = LEN;
    
    ImageView pullImageView;
    
    float startX, startY;
    
    boolean isMoving = false;
    boolean isTop = true;
    /**
     * Geometry captured on ACTION_DOWN; top actually holds the image's bottom edge, which serves
     * as the lower limit for the stretched height.
     */
    int left ,top ,rootW ,rootH ,imageViewH,startHeadY;
    float currentX ,currentY;
    
    private static final int DURATION = 300;
    
    TouchTool tool;

    public void setPullImageView(ImageView img){
        this.pullImageView = img;
        addHeaderView(img);
    }
    
    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setOnScrollListener(this);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        currentX = ev.getX();
        currentY = ev.getY();
        pullImageView.getTop();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            left = pullImageView.getLeft();
            top = pullImageView.getBottom();
            rootW = getWidth();
            rootH = getHeight();
            imageViewH = pullImageView.getHeight();
            startX = currentX;
            startY = currentY;
            View view = getChildAt(0);
            if(view!=null){
                startHeadY = (int) view.getY();
                // The stretch tool starts from the image's bottom edge, so with no drag the
                // computed height equals that bottom.
                tool = new TouchTool(pullImageView.getLeft(), pullImageView.getBottom(), pullImageView.getLeft(), pullImageView.getBottom()+LEN);

            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release or cancel at the top ends the stretch and animates the header back to
            // imageViewH.
            if (isTop) {
                isMoving = false;
                rollBackAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag becomes a stretch only when it moves down from its start point at the top,
            // and it stops being one as soon as the finger goes above the start point.
            if(isTop&&currentY>startY) {
                isMoving = true;
            }
            if (isMoving && currentY < startY) {
                isMoving = false;
            }
            
            // startHeadY == 0 requires the first child to have sat exactly at the top when the
            // finger went down.
            if (isMoving && startHeadY == 0 && tool!=null) {
                // Example: an image bottom of 300 at ACTION_DOWN and a 150 pixel drag give y = 300
                // + 150 / 3 = 350, which becomes the new height.
                int y = tool.getScrollY(currentY - startY);
                // Values below the starting bottom, or more than LEN past the image's current
                // bottom, are ignored, leaving the last height in place.
                if ( y >= this.top &&y <= pullImageView.getBottom() + LEN) {
                    AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) pullImageView.getLayoutParams();
                    layoutParams.height = y;
                    pullImageView.setLayoutParams(layoutParams);
                }
            }
            break;
        default:
            break;
        }
        // While stretching, the event is not passed to ListView, so the list does not scroll and
        // the method returns false.
        return !isMoving && super.dispatchTouchEvent(ev);
    }

    
    private void rollBackAnimation() {
        ValueAnimator animator;
        // Animates from the current height back to the height recorded on ACTION_DOWN over
        // DURATION milliseconds.
        animator = ValueAnimator.ofInt(pullImageView.getHeight(), imageViewH);
        animator.setTarget(pullImageView);
        animator.setDuration(DURATION).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) pullImageView.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                pullImageView.setLayoutParams(layoutParams);
            }
        });
    }

    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getChildCount() > 0) {
            View v = view.getChildAt(0);
            if (v.getY() == 0) {
                isTop = true;
            } else {
                isTop = false;
            }
        }
    }
    
    public class TouchTool{
        
        private int startX;
        private int startY;

        public TouchTool( int startX, int startY, int endX, int endY){
            this.startX = startX;
            this.startY = startY;
        }

        public int getScrollX(float dx) {
            int xx = (int) (startX + (dx / 2.5f));
                return xx;
        }

        public int getScrollY(float dy) {
            int yy =  (int) (startY + (dy / 3f));
                return yy;
        }
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // With no items, isTop keeps its previous value.
        if(totalItemCount==0)return;
        View v = view.getChildAt(0);
        // The list counts as at its top only when the first visible child's y is exactly 0.
        if (v.getY() == 0) {
            isTop = true;
        } else {
            isTop = false;
        }
    }

}
