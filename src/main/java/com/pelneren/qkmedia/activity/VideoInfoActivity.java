/*
 * Shows one video passed in the "video" extra, with a player fragment at the top and a two-page
 * pager below holding a description page and a series page. At start the video's favourite flag is
 * read from MediaManager, the video is written into viewing history and a click is logged; a new
 * intent repeats this for the new video. The player area is 16:9 to the screen width in portrait
 * and fills the screen in landscape. An orientation listener turns device rotation into the
 * player's full-screen switch. Favourite clicks flip the flag and save or delete the favourite on
 * a pool thread.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.fragment.VideoInfoDescrptionFragment;
import com.pelneren.qkmedia.fragment.VideoInfoSeriesFragment;
import com.pelneren.qkmedia.fragment.VideoPlayerFragment;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：视频信息界面
 * @ClassName VideoInfoActivity
 */
public class VideoInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    /**
     * Keys under which instantiateFragment caches the pager's fragments in fmMap.
     */
    private static final String TAB_DES = "tab_des";
    
    private static final String TAB_SERIES = "tab_series";
    
    private static final String TAB_SAVE = "tab_save";
    
    @ViewInject(id = R.id.video_info_des_tag)
    TextView mVideoDesTag;
    
    TextView mVideoSaveTag;
    
    @ViewInject(id = R.id.video_info_series_tag)
    TextView mVideoSeriesTag;

    @ViewInject(click = "onClick", id = R.id.video_info_des)
    View mVideoDes;

    @ViewInject(id = R.id.video_info_palyer)
    View mVideoPlayer;
    
    @ViewInject(click = "onClick", id = R.id.video_info_series)
    View mVideoSeries;
    
    @ViewInject(id = R.id.video_info_pager)
    ViewPager mPager;
    
    /**
     * Created in addFragment before the pager adapter is set, because the series page is built
     * with it.
     */
    VideoPlayerFragment mPlayerFragment;
    
    /**当前视频*/
    Video mVideo;
    
    /**
     * Holds one fragment per tab, so the pager gets the same instance each time it asks for a
     * position.
     */
    Map<String, BaseFragment> fmMap = new HashMap<String, BaseFragment>();
    
    class VideoInfoAdapter extends FragmentPagerAdapter {

        public VideoInfoAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            return instantiateFragment(position);
        }

        @Override
        public int getCount() {
            // Page 0 is the description and page 1 the series, matching instantiateFragment and
            // onPageSelected.
            return 2;
        }
    }
    
    private OrientationEventListener mOrientationEventListener;//方向传感器
    
    /**
     * Last orientation the listener switched to; it starts as portrait in onCreate, and
     * getOrientation compares against it so a steady angle does not trigger repeated switches.
     */
    private int mCurrentOritation;
    
    /**
     * Maps a sensor angle in degrees to a target orientation, or -1 for no change. From portrait,
     * angles of 71–119, 161–209 or 286–299 ask for landscape; from landscape, 1–29 or 331–359 ask
     * for portrait. E.g. 90 while portrait gives landscape, but 90 while landscape gives -1.
     * Bounds are exclusive, and the listener's -1 for an unknown angle matches no range.
     */
    public int getOrientation(int orientation, int currentOritation) {
    	int gotoOritation = -1;
        if (currentOritation == Configuration.ORIENTATION_PORTRAIT) {
		    if ((orientation > 70 && orientation < 120) || (orientation > 160 && orientation < 210)
		            || (orientation > 285 && orientation < 300)) {
		    	gotoOritation = Configuration.ORIENTATION_LANDSCAPE;
		    }
		}else if (currentOritation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((orientation > 0 && orientation < 30) || (orientation > 330 && orientation < 360)) {
            	gotoOritation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return gotoOritation;
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        // The listener is created only in onCreate's normal branch, hence the null check;
        // disabling it stops sensor callbacks while paused.
        if(mOrientationEventListener != null) {
            mOrientationEventListener.disable(); //关闭监听器
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();//开启监听器
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.video_info_des:
            mPager.setCurrentItem(0);
            break;
        case R.id.video_info_series:
            mPager.setCurrentItem(1);
            break;
        // The favourite button sits in the player fragment's layout; its toggled selected state
        // becomes mVideo.isFavorite before updateVideo stores it.
        case R.id.video_player_fragment_favorite_btn:
            v.setSelected(!v.isSelected());
            mVideo.isFavorite = v.isSelected();
            updateVideo();
            break;
        default:
            break;
        }
    }
    
    private Fragment instantiateFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
        case 0:
        	// Each page fragment is created on first request and taken from fmMap afterwards.
        	fragment = fmMap.get(TAB_DES);
        	if (fragment == null) {
        		fragment = new VideoInfoDescrptionFragment(mVideo);
                fmMap.put(TAB_DES, fragment);
			}
            break;
        case 1:
        	fragment = fmMap.get(TAB_SERIES);
        	if (fragment == null) {
        	    // The series page receives the player fragment, so addFragment must have run
        	    // before the pager asks for page 1.
        	    fragment = new VideoInfoSeriesFragment(mVideo, mPlayerFragment);
                fmMap.put(TAB_SERIES, fragment);
			}
			break;
        default:
            break;
        }
        return fragment;
    }
    
    private void addFragment() {
        
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        // Height is 16:9 from the width with integer division, e.g. 1080 px wide gives 1080*9/16 =
        // 607 px.
        int height = width * 9 / 16;
        ViewGroup.LayoutParams params = mVideoPlayer.getLayoutParams();
        params.height = height;
        mVideoPlayer.setLayoutParams(params);
        mPlayerFragment = new VideoPlayerFragment(mVideo, width, height, this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.video_info_palyer, mPlayerFragment, "VideoInfoActivity");
        // commitAllowingStateLoss commits even after state was saved, without throwing.
        ft.commitAllowingStateLoss();
    }
    
    private void processExtraData() {
        Intent intent = getIntent();
        // Stays "" for the log call when there is no intent.
        String from = "";
        if (intent != null) {
            mVideo = intent.getParcelableExtra("video");
            from = intent.getStringExtra("from");
        }
        if (mVideo != null) {
            // The flag comes from the stored favourites so the button matches them; the video is
            // then recorded in history each time it is opened or arrives by a new intent.
            mVideo.isFavorite = MediaManager.getInstance().isFavorite(mVideo);
            MediaManager.getInstance().updataVideoHistory(mVideo);
        }
        if (mVideo != null) {
            UmengLog.clickVideo("" + mVideo.videoID, mVideo.name, "" + mVideo.vip, from);
        }
    }
    
    private void updateVideo() {
        ThreadPool.getInstance().submitTask(new Runnable() {
            
            @Override
            public void run() {
                // Runs on a pool thread and reads mVideo.isFavorite when the task runs, not at the
                // moment of the click.
                if (mVideo.isFavorite) {
                    MediaManager.getInstance().saveVideoFavorite(mVideo);
                } else {
                    MediaManager.getInstance().deleteVideoFavorite(mVideo);
                }
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logI(TAG, TAG, "onConfigurationChanged-> orientation={}", newConfig.orientation);
        // The player fragment is refreshed before the container is resized for the new
        // orientation.
        if (mPlayerFragment != null) {
            mPlayerFragment.refresh();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics metric = new DisplayMetrics();
            // Landscape uses the display's own metrics so the player container fills the whole
            // screen.
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height = metric.heightPixels;
            ViewGroup.LayoutParams params = mVideoPlayer.getLayoutParams();
            params.height = height;
            params.width = width;
            mVideoPlayer.setLayoutParams(params);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics metric = getResources().getDisplayMetrics();
            int width = metric.widthPixels;
            // Back in portrait the container returns to the same 16:9 size as in addFragment.
            int height = width * 9 / 16;
            ViewGroup.LayoutParams params = mVideoPlayer.getLayoutParams();
            params.height = height;
            params.width = width;
            mVideoPlayer.setLayoutParams(params);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null discards saved fragment state; when the system recreates the activity from
        // a saved state it finishes instead of rebuilding.
        super.onCreate(null);
        if(savedInstanceState != null){
            finish();
        }else{
            setContentView(R.layout.video_info_activity);
            overridePendingTransition(R.anim.fade_in, R.anim.hold);
            processExtraData();
            // The description tab is shown as selected at start, matching the pager's first page.
            mVideoDes.setSelected(true);
            mVideoSeries.setSelected(false);
            mVideoDesTag.setVisibility(View.VISIBLE);
            mVideoSeriesTag.setVisibility(View.GONE);
            // addFragment runs before the adapter is set because the series page needs
            // mPlayerFragment.
            addFragment();
            mPager.setAdapter(new VideoInfoAdapter(getSupportFragmentManager()));
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                    case 0:
                        mVideoDes.setSelected(true);
                        mVideoSeries.setSelected(false);
                        mVideoDesTag.setVisibility(View.VISIBLE);
                        mVideoSeriesTag.setVisibility(View.GONE);
                        break;
                    case 1:
                        mVideoDes.setSelected(false);
                        mVideoSeries.setSelected(true);
                        mVideoDesTag.setVisibility(View.GONE);
                        mVideoSeriesTag.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                    }
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
            // Sets the starting orientation that getOrientation compares against on the first
            // sensor callback.
            mCurrentOritation = Configuration.ORIENTATION_PORTRAIT;
            mOrientationEventListener = new OrientationEventListener(this) {
                @Override  
                public void onOrientationChanged(int orientation) { 
                    // Acts only when getOrientation reports a crossing; gotoFullScreen is called
                    // only when isFullScreen disagrees with the new orientation, landscape wanting
                    // full screen and portrait wanting it off.
                    switch (getOrientation(orientation, mCurrentOritation)) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        mCurrentOritation = Configuration.ORIENTATION_PORTRAIT;
                        if(mPlayerFragment.isFullScreen){
                            mPlayerFragment.gotoFullScreen();
                        }
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        mCurrentOritation = Configuration.ORIENTATION_LANDSCAPE;
                        if(!mPlayerFragment.isFullScreen){
                            mPlayerFragment.gotoFullScreen();
                        }
                        break;
                    default:
                        break;
                    }
                }  
            };
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOk = false;
        isOk = super.onKeyDown(keyCode, event);
        return isOk;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes processExtraData read the extras of the new intent instead of the old
        // one.
        setIntent(intent);
        processExtraData();
    }

}
