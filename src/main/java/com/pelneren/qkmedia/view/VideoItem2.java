/*
 * Binds one video to a list row: badges, title, cover image, an optional progress line read from
 * the playback history, and, in edit mode, a deletion marker. setVideo fills every part and
 * installs a new click handler on each call. In edit mode a tap flips the video's mark in
 * delSelectMap, a static map shared by every row, and passes the new state to the delete listener.
 * Outside edit mode a tap opens VideoInfoActivity and ignores further taps for one second. Any
 * setVideo call with isEdit false clears the marks of all rows.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.data.VideoHistory;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.util.UtilHelper;

import java.util.HashMap;
import java.util.Map;

public class VideoItem2 extends BaseView {
    @ViewInject(id = R.id.video_item_vip)View mVip;
    @ViewInject(id = R.id.video_item_cover)ImageView itemCover;
    @ViewInject(id = R.id.imageHolder)RelativeLayout imageHolder;
    @ViewInject(id = R.id.video_item_title)TextView itemTitle;
    @ViewInject(id = R.id.video_item_pos)TextView itemProgress;
    @ViewInject(id = R.id.video_item_root)LinearLayout rootView;
    @ViewInject(id = R.id.video_item_hd)View mHd;
    @ViewInject(id = R.id.video_item_2_bottom)TextView bottomSpace;
    /**
     * Video bound by the latest setVideo call; the edit-mode click handler reads its videoID.
     */
    Video mVideo;           
    @ViewInject(id = R.id.video_item_2_line)TextView line;
    @ViewInject(id = R.id.video_item_del)ImageView delSel;
    
    boolean isEdit = false;
    
    boolean showNoDifi = false;
    
    OnVideoItemDeleteListener deleteListener;
    
    public interface OnVideoItemDeleteListener{
        public void onVideoItemDelete(Video video,boolean set);
    }
    
    /**
     * Each visible part is set on every call, so a row bound earlier to another video shows
     * nothing stale. The one exception is an empty title.
     */
    public void setVideo(final Video video,boolean showHistory,boolean isEdit){
        mVideo = video;
        this.isEdit = isEdit;
        // Restores the separator that hideSepLine may have swapped out; call hideSepLine after
        // setVideo or it is undone here.
        line.setVisibility(View.VISIBLE);
        bottomSpace.setVisibility(View.GONE);
        if(video.vip == 1){
            mVip.setVisibility(View.VISIBLE);
        }else{
            mVip.setVisibility(View.GONE);
        }
        if(video.hd == 1){
            mHd.setVisibility(View.VISIBLE);
        }else{
            mHd.setVisibility(View.GONE);
        }
        // The history is looked up even when showHistory is false, but it is only used when both
        // conditions hold.
        VideoHistory history = MediaManager.getInstance().getVideoHistoryById(video.videoID);
        if(showHistory && history != null){
            // History times are in milliseconds and are divided to whole seconds, e.g. 95500
            // becomes 95, before formatting.
            String end = UtilHelper.formatTimer2(history.mDurationTime/1000);
            String current = UtilHelper.formatTimer2(history.mCurrentTime/1000);
            itemProgress.setVisibility(View.VISIBLE);
            // Only exact equality shows the finished text; a position 1 ms short of the duration
            // still shows the position text.
            if(history.mCurrentTime == history.mDurationTime){
                itemProgress.setText(R.string.video_history_end);
            }else{
                itemProgress.setText(getContext().getString(R.string.video_history_pos) + current + "/" + end);
            }
            itemTitle.setGravity(Gravity.BOTTOM);
        }else{
            itemProgress.setVisibility(View.GONE);
            itemTitle.setGravity(Gravity.CENTER_VERTICAL);
        }
        // In edit mode the marker is restored from the shared map, so a reused row shows the mark
        // of its current video; unknown IDs count as unmarked.
        if(this.isEdit){
            delSel.setVisibility(View.VISIBLE);
            boolean set = false;
            if(delSelectMap.containsKey(mVideo.videoID)){
                set = delSelectMap.get(mVideo.videoID);
            }
            delSel.setSelected(set);
        }else{
            // Clearing here drops every mark in the map, not only this video's.
            delSelectMap.clear();
            delSel.setVisibility(View.GONE);
            delSel.setSelected(false);
        }
        
        // Removes the bitmap from the previous binding; while loading, the loader shows the stub
        // drawable set in options.
        itemCover.setImageBitmap(null);
        itemCover.setScaleType(ScaleType.FIT_XY);
        // Every listener callback is empty, so load results change nothing beyond what the loader
        // itself displays.
        ImageLoader.getInstance().displayImage(video.getThumbnail(), itemCover, options, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
        });
        // An empty or null name leaves the title of the previous binding in place.
        setVideoTitle(video.name);
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(isEdit){
                    boolean selected = false;
                    if(delSelectMap.containsKey(mVideo.videoID)){
                        selected = delSelectMap.get(mVideo.videoID);
                    }
                    // Toggles the mark, e.g. absent reads as false and stores true; a second tap
                    // stores false.
                    delSelectMap.put(mVideo.videoID, !selected);
                    delSel.setSelected(!selected);
                    if(deleteListener != null){
                        // Passes the marker's new state, the same value just stored in the map.
                        deleteListener.onVideoItemDelete(mVideo, delSel.isSelected());
                    }
                }else{
                    // Block repeated taps until the info screen has had time to open
                    setClickable(false);
                    Intent intent = new Intent(getContext(),VideoInfoActivity.class);
                    // Sends the video given to the setVideo call that installed this handler.
                    intent.putExtra("video", video);
                    intent.putExtra("from", "video_page");
                    getContext().startActivity(intent);
                    // Clicks come back after 1000 ms through mHandle, so the row stays tappable if
                    // the activity does not open.
                    mHandle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setClickable(true);
                        }
                    }, 1000);
                }
            }
        });
    }
    
    /**
     * Loader settings shared by this row's loads: memory and disk caching, bg_load as both
     * placeholder and failure image, and RGB_565, which stores 2 bytes per pixel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory()
    .cacheOnDisc()
    .showStubImage(R.drawable.bg_load)
    .showImageOnFail(R.drawable.bg_load)
    .bitmapConfig(Bitmap.Config.RGB_565).build();
    
    /**
     * Empty or null titles are ignored rather than clearing the text.
     */
    public void setVideoTitle(String title){
        if(!TextUtils.isEmpty(title)){
            itemTitle.setText(title);
        }
    }
    

    public VideoItem2(Context context) {
       this(context, null);
    }
    
    /**
     * A no-argument Handler is tied to the Looper of the thread building the view, so the delayed
     * re-enable runs on that thread.
     */
    Handler mHandle = new Handler();
    
    /**
     * Keys are video IDs and values whether the item is marked; the map is shared by all item views.
     */
    static Map<Long, Boolean> delSelectMap = new  HashMap<Long, Boolean>();
    
    public VideoItem2(Context context,AttributeSet attrs) {
        super(context,attrs, R.layout.video_item_2);
    }

    /**
     * Replaces the separator with bottom space; setVideo reverses this.
     */
    public void hideSepLine(){
        line.setVisibility(View.GONE);
        bottomSpace.setVisibility(View.VISIBLE);
    }
    
    public void setBackgrount(int id){
        rootView.setBackgroundResource(id);
    }

    /**
     * The listener is called only for taps made in edit mode.
     */
    public void setItemDeletListener(OnVideoItemDeleteListener lis){
        deleteListener = lis;
    }
}
