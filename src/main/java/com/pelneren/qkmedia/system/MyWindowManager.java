/*
 * Shows one draggable floating signal icon above other apps through WindowManager.
 * createSignalFloatView builds the ImageView and its layout params once, keeps them in static
 * fields and adds the view. removeSignalFloatView takes the view off the screen but keeps both
 * objects for the next add. changeSignal swaps the icon and makes the view visible. The touch
 * listener moves the window as it is dragged, and treats a short tap as a click that opens
 * AdVideoActivity when the network step state is 1. signalShowing stops a second add or a remove
 * when nothing is shown.
 */
package com.pelneren.qkmedia.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.AdVideoActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.protocol.response.ResponseSyncNetState;

import java.lang.reflect.Field;

public class MyWindowManager {
	public static boolean shown=false;
	/**
	 * Set true only after addView succeeds and cleared by removeSignalFloatView; it is the sole
	 * guard against adding the view twice.
	 */
	public static boolean signalShowing=false;
	/**
	 * Shared by createSignalFloatView, changeSignal and the touch listener's updateViewPosition,
	 * all of which rely on it being created first.
	 */
	private static ImageView signalFloatView;
	  
	  private static WindowManager.LayoutParams signalFloatViewParams;
	  
	  private static WindowManager.LayoutParams floatViewParams;
	  
	  private static WindowManager mWindowManager;
	  private static final String TAG = "MyWindowManager";
  
	  
	  public static void createSignalFloatView() {
		  final Context ac = MyApplication.getInstans();
			Logger.i(TAG, "log_sin", Thread.currentThread().getName().toString());
			Logger.i(TAG, "log_sin", "create signalFloatView start");
			if(signalShowing)
			{
				Logger.i(TAG, "log_sin", "create signalFloatView-> aleady showing");
				return ;
			}
			
		    WindowManager windowManager = getWindowManager(ac);
		    int screenWidth = windowManager.getDefaultDisplay().getWidth(); 
		    int screenHeight = windowManager.getDefaultDisplay().getHeight(); 
		    
		    
		    if (signalFloatView == null) {
		    	Logger.i(TAG, "log_sin", "create sfv start");
		    	int statusBarHeight = 0;
		        try {  
		            // Reads the status bar height in pixels through reflection on an internal
		            // dimension class; on any failure the height stays 0, so drag positions are
		            // not shifted.
		            Class<?> c = Class.forName("com.android.internal.R$dimen");  
		            Object obj = c.newInstance();  
		            Field field = c.getField("status_bar_height");  
		            int x = (Integer) field.get(obj);  
		            statusBarHeight = MyApplication.getInstans().getResources().getDimensionPixelSize(x);  
		        } catch (Exception e) {  
		            statusBarHeight=0;
		            e.printStackTrace(); 
		        } 
		        
		      signalFloatView = new ImageView(ac);
			  signalFloatView.setImageResource(R.drawable.ico_net_bad);
		      signalFloatView.setBackgroundColor(Color.TRANSPARENT);
		      signalFloatView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		      signalFloatView.setClickable(true);	
		      // The view starts hidden and becomes visible on the first changeSignal call.
		      signalFloatView.setVisibility(View.GONE);
		      
		      // The listener keeps this status bar height and window manager; because the view is
		      // built only once, later re-adds reuse them.
		      signalFloatView.setOnTouchListener(new MySignalTouchListener(statusBarHeight,windowManager));
		      
		      Logger.i(TAG, "log_sin", "create sfv end");
		    }else{
		    	Logger.i(TAG, "log_sin", "sfv aleady exist");
		    }
		    if(signalFloatViewParams==null)
		    {
		    	Logger.i(TAG, "log_sin", "create sfvp start");
		    	signalFloatViewParams = new WindowManager.LayoutParams();
		    	signalFloatViewParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		    	signalFloatViewParams.format = PixelFormat.RGBA_8888;
		    	// FLAG_NOT_TOUCH_MODAL sends touches outside the icon to the windows behind it,
		    	// and FLAG_NOT_FOCUSABLE keeps key input away from it.
		    	signalFloatViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		    			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		    	// With LEFT|TOP gravity, x and y are offsets from the top-left corner; the icon
		    	// starts at the left edge, halfway down the screen (y 960 on a 1920-pixel-high
		    	// display).
		    	signalFloatViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		    	signalFloatViewParams.width = (int)MyApplication.getInstans().getResources().getDimension(R.dimen.signalwindow_width);
		    	signalFloatViewParams.height = (int)MyApplication.getInstans().getResources().getDimension(R.dimen.signalwindow_height);
		    	signalFloatViewParams.x = 0;  
		    	signalFloatViewParams.y = screenHeight/2;
		    	
		    	Logger.i(TAG, "log_sin", "create sfvp end");
		    }else{
		    	Logger.i(TAG, "log_sin", "sfvp aleady exist");
		    }
		    
		    Logger.i(TAG, "log_sin", "add view");
		    try {
		    	windowManager.addView(signalFloatView, signalFloatViewParams);
		    	signalShowing = true;
		    } catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "log_sin", "addview failed");
				try {
					// After a failed add, removal is attempted in case the view was partly
					// attached; signalShowing stays false, so a later create tries again.
					windowManager.removeView(signalFloatView);
				} catch (Exception re) {
					re.printStackTrace();
				}
			}
	  }

	  public static void removeSignalFloatView() {
	    Context ac = MyApplication.getInstans();
	    try{
	    	if(signalShowing){
	    		// The view and its params are kept after removal, so the next create re-adds the
	    		// same icon at its last position.
	    		getWindowManager(ac).removeView(signalFloatView);
	    		signalShowing = false;
	    	} else{
	    		Logger.i(TAG, "log_sin", "aleady remove");
	    	}
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	  }
	  
	  
	public static void changeSignal(int status){
		Logger.i(TAG, "log_sin", Thread.currentThread().getName().toString());
		if(signalFloatView!=null){
			if(signalFloatView.getVisibility()!=View.VISIBLE) signalFloatView.setVisibility(View.VISIBLE);
			// Codes 0 to 3 select the no, bad, common and good icons; any other value leaves the
			// current icon but still makes the view visible.
			switch(status){
			case 0: signalFloatView.setImageResource(R.drawable.ico_net_no);
		    		signalFloatView.invalidate();
		    		break;
			case 1: signalFloatView.setImageResource(R.drawable.ico_net_bad);
		   			signalFloatView.invalidate();
		   			break;
			case 2: signalFloatView.setImageResource(R.drawable.ico_net_com_selecter);
		   			signalFloatView.invalidate();
		   			break;
			case 3: signalFloatView.setImageResource(R.drawable.ico_net_good_selector);
					signalFloatView.invalidate();
					break;
			}
		}
	}
  
	  public static void createSpeedUpFloatView(Context context) {}

  public static void removeSpeedUpFloatView(Context context){
	  
  }
  public static void closeSpeedUpFloatView(Context context){
	  
  }
  private static WindowManager getWindowManager(Context context) {
    // The first WindowManager, taken from the application context, is cached for every later call.
    if (mWindowManager == null) {
      mWindowManager = (WindowManager) context.getApplicationContext()
          .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
    return mWindowManager;
  }
  
  static class MySignalTouchListener implements View.OnTouchListener {
		float mTouchStartX;
		float mTouchStartY;
		float x;
		float y;
		float touchx;
		float touchy;
		int sbh;
		WindowManager windowManager;
		
		
		MySignalTouchListener(int statusBarHeight, WindowManager wm){
			sbh = statusBarHeight;
			windowManager = wm;
			
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Raw screen coordinates; y is reduced by the status bar height before it becomes the
			// window position.
			x = event.getRawX();
			y = event.getRawY()-sbh;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The touch offset inside the view is kept so the grab point stays under the
				// finger. For example, raw (300, 800), a status bar of 50 and an offset of (20,
				// 10) put the window at (280, 740).
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				touchx = event.getRawX();
				touchy = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				break;

			case MotionEvent.ACTION_UP:
				updateViewPosition();
				mTouchStartX = mTouchStartY = 0;
				// Movement is measured from the DOWN position; less than 15 pixels on both axes
				// counts as a click, so a move of (10, -12) is a click and (16, 0) is not.
				float ux = event.getRawX() - touchx;
				float uy = event.getRawY() - touchy;
				// 移动距离很小时视为点击
				if(ux>-15&&ux<15&&uy>-15&&uy<15)
				{
					Logger.i(TAG, "log_sin", "将此次操作认定为点击");
					NetworkManager nm = NetworkManager.getInstance();
					ResponseSyncNetState diifiState = nm.netState;
					if(diifiState != null)
					{
						// Only the masked step bits of netState are compared, and only step 1
						// launches AdVideoActivity.
						int state = diifiState.netState & ResponseSyncNetState.maskNetStep;
						Logger.i(TAG, "log_sin", "点了,state为" + state);
						if(state == 1)
						{
							Logger.i(TAG, "log_sin", "开始提速");
							
							Intent pintent = new Intent(MyApplication.getInstans(), AdVideoActivity.class);
							pintent.putExtra("from", "float_btn");
							pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the
							// application context; the intent uses request code 1 and
							// FLAG_UPDATE_CURRENT and is sent at once.
							PendingIntent p = PendingIntent.getActivity(MyApplication.getInstans(), 1, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
							try {
								p.send();
							} catch (PendingIntent.CanceledException e) {
								Logger.e(TAG, Consts.LOG_SPEED_UP, "exception CanceledException");
								e.printStackTrace();
							}
		
						}
					}
					else {
						Logger.i(TAG, "log_sin", "netstate is null");
					}
				}
				break;
			}
			// Returning false leaves the event to the view's own touch handling.
			return false;
		}
		private void updateViewPosition(){
			// The window position is the finger position minus the grab offset saved on
			// ACTION_DOWN.
			signalFloatViewParams.x = (int) (x - mTouchStartX);
			signalFloatViewParams.y = (int) (y - mTouchStartY);
			windowManager.updateViewLayout(signalFloatView, signalFloatViewParams);
		}
  }
  
  
 
}
