/*
 * Plays a list of ad videos back to back on one SurfaceView, preparing players ahead of playback
 * and showing a countdown of the seconds left. start() stores the ads and begins preparing. Each
 * AdMediaPlayer reports ready, completion or error through adPlayerListener, which turns these
 * into handler messages. handleMessage queues ready players and stops preparing while three wait,
 * and playNext starts the next playable one. readyCount is both the index of the next ad to
 * prepare and the number already queued; when it reaches the list size with nothing playing, a
 * single onEnd callback is sent.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.AdData;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import java.util.ArrayDeque;

import java.util.ArrayList;
import java.util.List;

/**
 * an ad video view, standard 16:9; it is based on MediaPlayer,
 * not a resource object<br>
 */
public class AdVideoView extends BaseView implements MessageProcessor,View.OnClickListener {
    final String TAG = AdVideoView.class.getSimpleName();
    /**
     * Log category passed with TAG to the Logger calls in this view.
     */
    final String comm = "log_ad_video";
    Context context;
    TaskHandler mHandler;

    /**
     * Handler message codes: TIMER repeats once a second to refresh the countdown, ONE_READY
     * queues the player that just finished preparing, PLAY_NEXT starts the next queued player.
     */
    final int MSG_WHAT_TIMER = 0x1,MSG_WHAT_ONE_READY = 0x2,MSG_WHAT_PLAY_NEXT = 0x3;
    /**
     * Once this many prepared players wait in playerList, preparation pauses and is retried after
     * 15 seconds.
     */
    final int MAX_PREPARE_NUM = 0x3;
    @ViewInject(click = "onClick", id=R.id.ad_video_player_fragment_video_view)
    public SurfaceView videoView;
    @ViewInject(id=R.id.ad_video_player_fragment_timer)
    TextView timerView;
    @ViewInject(id=R.id.ad_video_player_fragment_tip)
    TextView waitTipView;
    // total duration of all ad videos
    int totalDuration;
    // ad video list
    List<AdData> adList = new ArrayList<AdData>();
    // widgetWidth
    int videoViewW,videoViewH;
    /**
     * Last playback position shown by the countdown; the text is refreshed only when the position
     * moves away from it.
     */
    int lastPost = 0;

    // flag of show hide timer
    boolean isShowTimer = true;
    /**
     * Players are started from playNext's caller paths only while this is true, and surfaceCreated
     * resumes playback when it turns true.
     */
    boolean isSurfaceCreated = false;
    /**
     * Set at the end of start(); the end check in playNext needs it, so onEnd cannot fire before
     * any ads were given.
     */
    boolean isStarted = false;
    boolean isFullScreen = false;
    /**
     * Makes onEnd fire once per start(), even though PLAY_NEXT keeps arriving after the last ad.
     */
    boolean isEndNotified = false;

    @ViewInject(id=R.id.ad_video_player_fragment_waitting)
    View waitView;

    SurfaceHolder surfaceHolder;
    AdMediaPlayer mCurPlayingPlayer;//The current player
    AdMediaPlayer mCurPreparePlayer;//prepare player
    
    /** last ready and no play list */
    ArrayDeque<AdMediaPlayer> playerList = new ArrayDeque<AdMediaPlayer>();
    /**
     * Counts ads handed to playerList, whether they prepared or failed; it is also the list index
     * of the next ad to prepare and the tag given to that player.
     */
    int readyCount;
    String userTag;

    public interface OnAdVideoPlayerListener {
        public void onCompletion(AdData ad);
        public void onError(AdData ad);
        public void onEnd();
    }
    OnAdVideoPlayerListener adListener;

    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_WHAT_TIMER:
            // only playing will update timer or reset timer
            if (mCurPlayingPlayer != null) {
                // The tag is the ad's index in adList, so summing the durations before it gives
                // the time already played. Example: durations 15, 30, 20 give totalDuration 65;
                // while tag 1 plays, 15 is taken off to leave 50, and at position 12500 the text
                // becomes 50 - 12 = 38.
                int surplusTime, currentPosition;
                currentPosition = mCurPlayingPlayer.getCurrentPosition();
                int cplayedTime = 0, cplayNum = mCurPlayingPlayer.tag;
                for (int i = 0; i < cplayNum; i++) {
                    cplayedTime = (int) (cplayedTime + adList.get(i).duration);
                }
                surplusTime = totalDuration - cplayedTime;
                // A position of -1 is skipped, and an unchanged position leaves the text as it is,
                // for example while paused.
                if (currentPosition != -1 && currentPosition != lastPost) {
                    lastPost = currentPosition;
                    surplusTime -= (int) (currentPosition / 1000.0);
                    timerView.setText(""+surplusTime);
                }
            }
            // Reschedules itself on every pass, with or without an active player, so the countdown
            // carries on from one ad to the next.
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER, 1000);
            break;
        case MSG_WHAT_ONE_READY:
            //one prepare,add to playerList
            if (mCurPreparePlayer != null) {
                // The ready player is read from mCurPreparePlayer, not from the message;
                // addToPlayList clears that field so readyNext can start another.
                AdMediaPlayer ppp = mCurPreparePlayer;
                addToPlayList(ppp);
                // Without a surface the player simply waits in the queue; surfaceCreated sends
                // PLAY_NEXT later.
                if (isSurfaceCreated) {
                    mHandler.sendEmptyMessage(MSG_WHAT_PLAY_NEXT);
                }
            }
            // When fewer than MAX_PREPARE_NUM players wait, the next ad is prepared; otherwise the
            // message is resent after 15 seconds, and with mCurPreparePlayer null that retry only
            // rechecks the queue size.
            if (playerList.size() < MAX_PREPARE_NUM) {
                readyNext();
            } else {
                Logger.d(TAG, comm, "达到缓存最大值，休息一下，一会再缓存");
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_ONE_READY,15*1000);
            }
            break;
        case MSG_WHAT_PLAY_NEXT:
            playNext();
            break;
        default:
            break;
        }

    }

    /**
     * Returns at once while a player is active, so the completion and error handlers clear
     * mCurPlayingPlayer before they send PLAY_NEXT.
     */
    private void playNext() {
        Logger.d(TAG, comm, "playNext");
        if (mCurPlayingPlayer != null) {
            Logger.d(TAG, comm, "playNext->has one playing...");
            return ;
        }
        //至黑
        videoView.setBackgroundColor(Color.BLACK);
        if (playerList.size() > 0) {
            AdMediaPlayer mp = null;
            // Polls until a player with canPlay is found; each one that failed to prepare is
            // destroyed and skipped, so one PLAY_NEXT can pass over several failures.
            while (true) {
                mp = playerList.poll();
                if (mp == null) {
                    break;
                }
                int cplayedTime = 0, cplayNum = mp.tag;
                for (int i = 0; i < cplayNum; i++) {
                    cplayedTime = (int) (cplayedTime + adList.get(i).duration);
                }
                int surplusTime = totalDuration - cplayedTime;
                
                if (mp.canPlay) {
                    mp.start(surfaceHolder,videoView);
                    // The waiting view is hidden only once a player actually starts, so it stays
                    // up while nothing is ready.
                    mCurPlayingPlayer = mp;
                    //hide the waiting view
                    waitView.setVisibility(View.GONE);
                    break;
                } else {
                    mp.destroy();
                }
            }
        } else {
            Logger.d(TAG, comm, "no ready player,wait ready");
        }
        
        // The end callback fires once after start, only when no player is running and every ad
        // has been handed to the queue, so failed prepares still count toward reaching the end.
        if (isStarted && !isEndNotified && mCurPlayingPlayer == null && readyCount == adList.size()) {
            isEndNotified = true;
            Logger.d(TAG, comm, "播完了！  over！！！！");
            if(adListener != null){
                adListener.onEnd();
            }
        }
    }
    
    /**
     * readyCount grows even for a failed prepare, which keeps the end condition in playNext
     * reachable when some ads cannot play.
     */
    private void addToPlayList(AdMediaPlayer player) {
        readyCount++;
        synchronized (playerList) {
            playerList.add(player);
        }
        mCurPreparePlayer = null;
        Logger.d(TAG, comm, "addToPlayList,readyCount={}",readyCount);
    }
    
    /**
     * Prepares at most one player at a time, choosing the ad by readyCount, so ads are prepared
     * strictly in list order.
     */
    private void readyNext() {
        Logger.d(TAG, comm, "readyNext...");
        if (mCurPreparePlayer != null) {
            Logger.d(TAG, comm, "has one prepare ing...");
            return ;
        }
        if (readyCount < adList.size()) {
            AdMediaPlayer prepare = new AdMediaPlayer(adPlayerListener,readyCount);
            AdData adData = adList.get(readyCount);
            mCurPreparePlayer = prepare;
            try {
                // On success the player reports back through onReady; on an exception it is marked
                // unplayable and still sent through ONE_READY, so it is counted, queued and later
                // discarded by playNext.
                prepare.prepare(adData);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, comm, "prepare Exception:{}", e.toString());
                prepare.canPlay = false;
                mHandler.sendEmptyMessage(MSG_WHAT_ONE_READY);
            }
        } else {
            Logger.d(TAG, comm, "no ad video need prepare");
        }
    }
    
    /**
     * Releases the playing, the preparing and every queued player and removes the surface
     * callback; playerList ends as null, so nothing that queues a player should follow this call.
     */
    public void destroy() {
        Logger.logD(TAG, comm, "===destroy===");
        mHandler.close();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        if (mCurPlayingPlayer != null) {
            mCurPlayingPlayer.destroy();
            mCurPlayingPlayer = null;
        }
        if (mCurPreparePlayer != null) {
            mCurPreparePlayer.destroy();
            mCurPreparePlayer = null;
        }
        synchronized (playerList) {
            AdMediaPlayer p = null;
            while((p = playerList.poll()) != null){
                p.destroy();
            }
        }
        playerList = null;
        adList.clear();
    }

    /**
     * The superclass gets the layout resource; initView then uses the injected views and posts the
     * first TIMER message, so it runs after super and after mHandler exists.
     */
    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_ad_video);
        this.context = context;
        // set handler
        mHandler = new TaskHandler(this);
        // Black behind the video keeps the gaps around the 16:9 surface dark.
        setBackgroundColor(Color.BLACK);
        initView();
    }

    private void initView() {
        ((TextView)waitView.findViewById(R.id.resource_watting_text)).setText(R.string.tip_video_loading);
        // Registers surfaceCallback so playback waits for the surface, and sets the push-buffer
        // type and RGBA_8888 format before any player draws to it.
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        
        timerView.setText("");
        // isShowTimer still holds its default true here, so construction always shows the timer
        // and starts the once-a-second loop.
        if (isShowTimer) {
            timerView.setVisibility(View.VISIBLE);
            waitTipView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_WHAT_TIMER);
        } else {
            timerView.setVisibility(View.GONE);
            waitTipView.setVisibility(View.GONE);
        }
        
        videoView.setVisibility(View.VISIBLE);
        setVideoWH();
        //获得焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Sizes the surface to the screen width at 16:9, e.g. 1080 px wide gives 1080 * 9 / 16 = 607
     * px high after integer division. It runs from initView while isFullScreen is still false, so
     * setFullScreen after construction does not change this size.
     */
    private void setVideoWH() {
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        if (!isFullScreen) {
            // set 16:9
            DisplayMetrics metric = getResources().getDisplayMetrics();
            int width = metric.widthPixels; // 屏幕宽度（像素）
            int height = width * 9 / 16;
            lp.width = width;
            lp.height = height;
            Logger.d(TAG, comm, "====height=={}==width={}===", height, width);
            videoView.setLayoutParams(lp);
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }
    
    public boolean isStarted() {
        return isStarted;
    }
    
    
    @Override
    public void onClick(View v) {
        if(v == videoView && mCurPlayingPlayer != null){
            String link = mCurPlayingPlayer.adData.getLink();
            Logger.d(TAG, comm, "no click link=" + link);
            if(link.startsWith("http://") || link.startsWith("https://")){
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
                getContext().startActivity(intent);
            }
        }
    }

    public void pause() {
        Logger.logD(TAG, comm, "===pause===");
        if (mCurPlayingPlayer != null && mCurPlayingPlayer.isPlaying()) {
            mCurPlayingPlayer.pause();
        }
    }

    public void resume() {
        Logger.logD(TAG, comm, "===resume===");
        // Restarts the current player only while the surface exists; otherwise surfaceCreated
        // resumes it when the surface returns.
        if (mCurPlayingPlayer != null && isSurfaceCreated
                && !mCurPlayingPlayer.isPlaying()) {
            mCurPlayingPlayer.start(surfaceHolder,videoView);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }
    
    public void setOnAdVideoCompletionListener(OnAdVideoPlayerListener adListener) {
        this.adListener = adListener;
    }

    public void setShowTimer(boolean isShowTimer) {
        this.isShowTimer = isShowTimer;
        if (this.isShowTimer) {
            timerView.setVisibility(View.VISIBLE);
            waitTipView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_WHAT_TIMER);
        } else {
            timerView.setVisibility(View.GONE);
            waitTipView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Appends the given ads to any already held and resets the end flag, while totalDuration sums
     * only the ads passed in this call.
     */
    public void start(List<AdData> adlist,String userTag) {
        Logger.logD(TAG, comm, "===start===adlist size={}", adlist.size());
        this.userTag = userTag;
        isEndNotified = false;
        adList.addAll(adlist);
        //set Layout
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // videoViewW and videoViewH get the same screen-width 16:9 size that setVideoWH applies.
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = width * 9 / 16;
        videoViewW = width;
        videoViewH = height;
        totalDuration = 0;
        for (AdData ad : adlist) {
            totalDuration = (int)(totalDuration + ad.duration);
        }
        timerView.setText("" + totalDuration);
        requestLayout();
        invalidate();
        // With an empty list nothing is prepared, and the next PLAY_NEXT, such as the one from
        // surfaceCreated, finds readyCount equal to the size and sends onEnd.
        readyNext();
        isStarted = true;
    }
    
    /** Handles various events regarding the surface */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        // Stores the new holder, then on the handler either restarts a paused current player on it
        // or asks for the next queued one.
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.d(TAG, comm, "surfaceCreated...");
            isSurfaceCreated = true;
            surfaceHolder = holder;
            mHandler.postExt(new Runnable() {
                @Override
                public void run() {
                    //Has a player resume play & start next
                    if (mCurPlayingPlayer != null) {
                        if (!mCurPlayingPlayer.isPlaying()) {
                            mCurPlayingPlayer.start(surfaceHolder, videoView);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_WHAT_PLAY_NEXT);
                    }
                }
            });

        }

        // Only pauses; the player is kept so surfaceCreated can resume it on the next surface.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.d(TAG, comm, "surfaceDestroyed...");
            isSurfaceCreated = false;
            //player pause
            if (mCurPlayingPlayer != null && mCurPlayingPlayer.isPlaying()) {
                mCurPlayingPlayer.pause();
            }
        }
    };

    /**
     * play listener for ready, completion and error of each ad player
     */
    private AdMediaPlayer.OnAdPlayerListener adPlayerListener = new AdMediaPlayer.OnAdPlayerListener() {

        // Records a show action for the finished ad with userTag, then releases it on the handler
        // and requests the next. The identity check stops a late callback from another player from
        // releasing the one now playing.
        @Override
        public void onPlayCompletion(AdMediaPlayer adm) {
            Logger.d(TAG, comm, "onPlayCompletion id={}",adm.adData.ad_id);
            if(adm != null && adm.adData != null){
                ActionLog.getInstance().showAd(""+adm.adData.ad_id, userTag, "0");
            }
            
            mHandler.postExt(new Runnable() {
                @Override
                public void run() {
                    if (mCurPlayingPlayer == adm) {
                        synchronized (mCurPlayingPlayer) {
                            mCurPlayingPlayer.destroy();
                            mCurPlayingPlayer = null;
                        }
                    }
                    mHandler.sendEmptyMessage(MSG_WHAT_PLAY_NEXT);
                }
            });
            
            // The listener is called straight from this callback, not through the handler, so it
            // may run before the player is released.
            if (adListener != null) {
                adListener.onCompletion(adm.adData);
            }
        }

        // Same release and advance as completion, without the show record, and the listener gets
        // onError instead.
        @Override
        public void onPlayError(AdMediaPlayer adm) {
            Logger.d(TAG, comm, "play error,id={}",adm.adData.ad_id);
            mHandler.postExt(new Runnable() {
                @Override
                public void run() {
                    if (mCurPlayingPlayer == adm) {
                        synchronized (mCurPlayingPlayer) {
                            mCurPlayingPlayer.destroy();
                            mCurPlayingPlayer = null;
                        }
                    }
                    mHandler.sendEmptyMessage(MSG_WHAT_PLAY_NEXT);
                }
            });
            
            if (adListener != null) {
                adListener.onError(adm.adData);
            }
        }

        // The argument is not passed on; ONE_READY reads mCurPreparePlayer, which is this player
        // because only one prepares at a time.
        @Override
        public void onReady(AdMediaPlayer player) {
            Logger.d(TAG, comm, "on ready id={}", player.adData.ad_id);
            mHandler.sendEmptyMessage(MSG_WHAT_ONE_READY);
        }
    };

}
