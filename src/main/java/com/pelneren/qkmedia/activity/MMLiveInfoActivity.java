/*
 * Plays one MMVideo taken from the intent in a player fragment and shows its name and description
 * below it. The player container starts at screen width with a 16:9 height. An
 * OrientationEventListener maps sensor angles to portrait or landscape through getOrientation and
 * asks the fragment to switch full screen. onConfigurationChanged then resizes the container and
 * hides or shows the title bar. The listener runs only between onResume and onPause. Both the back
 * button and the back key let the fragment save its log before finishing.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.MMVideo;
import com.pelneren.qkmedia.fragment.MMLivePlayerFragment;

public class MMLiveInfoActivity extends BaseFragmentActivity implements View.OnClickListener{
	private static final String TAG = "MMLiveInfoActivity";
	@ViewInject(id=R.id.mmlive_info_palyer)
	View mmLivePlayerContainer;
	MMLivePlayerFragment mmLivePlayerFragment;
	@ViewInject(id=R.id.mmlive_info_name)
	TextView mmLiveName;
	@ViewInject(id=R.id.mmlive_info_title)
	TextView mmLiveTitle;
	@ViewInject(id=R.id.mmlive_info_description)
	TextView mmLiveDes;
	@ViewInject(click="onClick",id=R.id.mmlive_info_back)
	ImageView mmLiveBack;
	@ViewInject(id=R.id.mmlive_title)
	RelativeLayout titleBar;
	@Override
	public void handleMessage(Message msg) {	
	}
	
	private OrientationEventListener mOrientationEventListener;
	private int mCurrentOritation;
	/**
	 * Returns -1 when no switch is needed. Example in portrait: 90 gives landscape and 60 gives
	 * -1. Example in landscape: 15 gives portrait and 45 gives -1. The gaps between the bands keep
	 * the mode from flipping back and forth near their edges.
	 */
	public int getOrientation(int orientation, int mCurrentOritation) {
		if (mCurrentOritation == Configuration.ORIENTATION_PORTRAIT) {
			if (orientation > 70 && orientation < 120) {
					return Configuration.ORIENTATION_LANDSCAPE;
			}else if (orientation > 160 && orientation < 210) {
				return Configuration.ORIENTATION_LANDSCAPE;
			}else if (orientation > 285 && orientation < 300) {
				return Configuration.ORIENTATION_LANDSCAPE;
			}
		} else if (mCurrentOritation == Configuration.ORIENTATION_LANDSCAPE) {
			if (orientation > 0 && orientation < 30) {
				return Configuration.ORIENTATION_PORTRAIT;
			} else if (orientation > 330 && orientation < 360) {
				return Configuration.ORIENTATION_PORTRAIT;
			}
		}
		return -1;
	}
	@Override
    protected void onPause() {
        super.onPause();
        if (mOrientationEventListener != null) {
        	mOrientationEventListener.disable();
        }
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initOrientation having created the listener in onCreate; if the sensor cannot
        // report orientation, the listener stays off.
        if (mOrientationEventListener.canDetectOrientation()) {
        	mOrientationEventListener.enable();
        }
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mmlive_info_back:
			mmLivePlayerFragment.saveUmengLog();
			finish();
			break;

		default:
			break;
		}
	}
	MMVideo mmVideo ;
	private void addFragment() {
		int width = getResources().getDisplayMetrics().widthPixels;
		// Integer division truncates the height: a width of 1080 gives 9720 / 16 = 607.
		int height = width*9/16;
		ViewGroup.LayoutParams params = mmLivePlayerContainer.getLayoutParams();
		params.width = width;
		params.height = height;
		Logger.logI(TAG,"log_player", "addFragment->params.width={},params.height={}",width,height);
        mmLivePlayerContainer.setLayoutParams(params);
		
		// The fragment receives the video and the container size through its constructor and is
		// tagged with TAG.
		mmLivePlayerFragment = new MMLivePlayerFragment(mmVideo,width,height);
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	transaction.add(R.id.mmlive_info_palyer,mmLivePlayerFragment, TAG);
    	transaction.commitAllowingStateLoss();
	}
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mmVideo = intent.getParcelableExtra("mmVideo");
			String from = intent.getStringExtra("from");
			// The "from" extra is only logged.
			Logger.logI(TAG,"log_player", "addFragment->mmVideo.getId={},from={}",mmVideo.getId(),from);
		}
	}
	
	private void initOrientation(){
		mCurrentOritation = Configuration.ORIENTATION_PORTRAIT;
		mOrientationEventListener = new OrientationEventListener(MMLiveInfoActivity.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// The same gotoFullScreen call is used both to enter and to leave full screen; it
				// fires only when the fragment's isFullScreen flag disagrees with the new mode.
				int newOriention = getOrientation(orientation, mCurrentOritation);
				switch (newOriention) {
				case Configuration.ORIENTATION_PORTRAIT:
					mCurrentOritation = Configuration.ORIENTATION_PORTRAIT;
					if(mmLivePlayerFragment.isFullScreen){
						mmLivePlayerFragment.gotoFullScreen();
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					mCurrentOritation = Configuration.ORIENTATION_LANDSCAPE;
					if(!mmLivePlayerFragment.isFullScreen){
						mmLivePlayerFragment.gotoFullScreen();
					}
					break;
				default:
					break;
				}
			}
		
		};
		
	}
	
	private void setView() {
		if (mmVideo != null) {
			mmLiveTitle.setText(mmVideo.getName());
			mmLiveDes.setText(mmVideo.getDes());
			mmLiveName.setText(mmVideo.getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null instead of the saved state, so saved state is not handed to the base class.
		super.onCreate(null);
		setContentView(R.layout.mmlive_info_activity);
		this.overridePendingTransition(R.anim.fade_in, R.anim.hold);
		// The intent must be read first because addFragment and setView both use mmVideo, and
		// initOrientation must run before onResume uses the listener.
		getIntentData();
		addFragment();
		setView();
		initOrientation();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.logI(TAG,"log_player", "onConfigurationChanged-> orientation={}",newConfig.orientation);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleBar.setVisibility(View.GONE);
			// Landscape fills the container with the real display size; portrait goes back to
			// width and 16:9 height. Both then let the fragment refresh its layout.
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels; 
		 	int screenHeight = dm.heightPixels;
		    ViewGroup.LayoutParams params = mmLivePlayerContainer.getLayoutParams();
		    params.height = screenHeight;
		    params.width = screenWidth;
            mmLivePlayerContainer.setLayoutParams(params);
			mmLivePlayerFragment.viewFullScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			titleBar.setVisibility(View.VISIBLE);
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
		 	int screenHeight= screenWidth*9/16;
		 	ViewGroup.LayoutParams params = mmLivePlayerContainer.getLayoutParams();
		    params.height = screenHeight;
		    params.width = screenWidth;
            mmLivePlayerContainer.setLayoutParams(params);
			mmLivePlayerFragment.viewFullScreen();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the fragment's log step always runs before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mmLivePlayerFragment.saveUmengLog();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

}
