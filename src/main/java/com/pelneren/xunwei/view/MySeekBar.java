/*
 * A SeekBar whose drag is held between progress 25 and 92. On each ACTION_MOVE it maps the touch x
 * to a progress value. Past either limit, it sets the progress to that limit through a reflected
 * setProgress(int, boolean) and returns false instead of passing the event on. All other touches
 * go to SeekBar as usual.
 */
package com.pelneren.xunwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MySeekBar extends SeekBar {
	
	Method setProgress ; 
	
    public MySeekBar(Context context) {
        super(context);
        initSetProgressMethod();
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSetProgressMethod();
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSetProgressMethod();
    }
    
    private void initSetProgressMethod(){
    	try {
			// Three steps up from a MySeekBar instance reach ProgressBar, whose declared
			// setProgress(int, boolean) this fetches; if the lookup fails, the field stays null
			// and no clamping happens.
			setProgress = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredMethod("setProgress",Integer.TYPE,Boolean.TYPE);
			setProgress.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        int mPaddingLeft = getPaddingLeft();
        int mPaddingRight = getPaddingRight();
        int width = getWidth();
        final int available = width - mPaddingLeft - mPaddingRight;
        int x = (int) event.getX();
        float scale;
        float progress ;
        if (x < mPaddingLeft) {
            scale = 0.0f;
        } else if (x > width - mPaddingRight) {
            scale = 1.0f;
        } else {
            // Example: width 300 with padding 10 on each side gives 280 usable pixels; x = 150
            // gives scale 0.5 and, with max 100, progress 50.
            scale = (float)(x - mPaddingLeft) / available;
        }
        int max = this.getMax();
        progress = max * scale;
        progress = (int)progress;
        
        // The limits are raw progress values, not fractions of max.
        if(progress<=25&&event.getAction()==MotionEvent.ACTION_MOVE&&setProgress!=null){
        	try {
				setProgress.invoke(this, 25,true);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        	return false; 
        } else if(progress>=92&&event.getAction() == MotionEvent.ACTION_MOVE&&setProgress!=null){
        	try {
				setProgress.invoke(this, 92,true);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        	return false;
        }else
        	return super.onTouchEvent(event);
    }

}
