/*
 * Plays one video from the URL of an MMVideo on a SurfaceView with a MediaPlayer, with an overlay
 * panel that shows elapsed play time and a play/pause button, and a button that switches the
 * window between portrait and fullscreen landscape. Playback follows a fixed path:
 * initFragmentView registers the surface callback, surfaceCreated calls openVideo, openVideo
 * prepares the player asynchronously, onPrepared sizes the surface and calls start, and start
 * posts handler messages that refresh the time every second and hide the panel after three
 * seconds. The int field state and the flag isSurfaceCreated are shared by all these paths, and
 * mayPlay reads them to decide whether start may run. Lifecycle events, the user visible hint,
 * surface destruction and the play button pause the player, and a phone-state receiver restarts it
 * when a call ends.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.MMVideo;
import com.pelneren.qkmedia.umeng.UmengLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The suppression silences the lint check that fragments need a no-argument constructor, because
 * the only constructor here takes the video.
 */
@SuppressLint("ValidFragment")
public class MMLivePlayerFragment extends BaseFragment implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Container of the surface; a tap toggles the status panel, and in fullscreen viewFullScreen
     * resizes it to the display.
     */
    @ViewInject(click = "onClick", id = R.id.mmlive_player_suface_root)
    RelativeLayout surfaceRoot;
    /**
     * Surface the player draws on; onPrepared and viewFullScreen set its size from the video.
     */
    @ViewInject(click = "onClick", id = R.id.mmlive_player_fragment_video_view)
    SurfaceView surfaceView;
    /**
     * Waiting indicator, shown by openVideo and hidden once the player is prepared, starts, or
     * fails.
     */
    @ViewInject(id = R.id.mmlive_player_fragment_waitting)
    View playerWaitting;
    /**
     * Error text shown by onError; a tap hides it and calls start, which opens a new player
     * because onError set mPlayer to null.
     */
    @ViewInject(click = "onClick", id = R.id.mmlive_player_fragment_play_error)
    TextView mErrorView;
    /**
     * Status panel holding the time and buttons; handler messages hide it three seconds after
     * playback starts or after it is shown.
     */
    @ViewInject(id = R.id.mmlive_player_fragment_status)
    LinearLayout MMLiveStatus;
    /**
     * Play/pause image whose selected state means playing (see swithPlayAndPauseBtn).
     */
    @ViewInject(click = "onClick", id = R.id.mmlive_player_fragment_start_or_pause_btn)
    private ImageView playOrPause;
    @ViewInject(click = "onClick", id = R.id.mmlive_player_fragment_scale_btn)
    Button MMLiveScaleBtn;
    @ViewInject(id = R.id.mmlive_player_fragment_time)
    TextView MMLiveTime;
    
    public final String TAG = getClass().getSimpleName();
    
    /**
     * Null until openVideo runs with a created surface, and null again after release; most methods
     * check it before use.
     */
    MediaPlayer mPlayer;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; openVideo and start return early
     * while it is false.
     */
    boolean isSurfaceCreated = false;
    /**
     * Set in onCreate; saveUmengLog reports the seconds elapsed since then.
     */
    long startTime = 0;
    /**
     * Last position in milliseconds read by refreshPlayTime; saveUmengLog reports it in whole
     * seconds.
     */
    long playPosition = 0;
    
    /**
     * Native video size from onPrepared, used as the surface size outside fullscreen.
     */
    int videoWidth = 0, videoHeight = 0;
    
    /**
     * Values of state; mayPlay lets start proceed only from PREPARED, AUTO_PAUSE or COMPLETE,
     * which is why the two pause kinds differ: onResume and the call receiver can restart from
     * AUTO_PAUSE but not from USER_PAUSE.
     */
    final int PLAYER_STATE_IDLE = 0;
    final int PLAYER_STATE_PREPARE_ING = 1;
    final int PLAYER_STATE_PREPARED = 2;
    final int PLAYER_STATE_PLAYING = 3;
    final int PLAYER_STATE_AUTO_PAUSE = 4;// 有外界触发的暂停
    final int PLAYER_STATE_USER_PAUSE = 5;// 由用户触发的暂停
    final int PLAYER_STATE_STOP = 6;
    final int PLAYER_STATE_COMPLETE = 7;
    
    /**
     * Returned to IDLE by release.
     */
    int state = PLAYER_STATE_IDLE;
    /**
     * Flipped by gotoFullScreen after it changes the window; onPrepared reads it to choose between
     * display-sized and native-sized layout.
     */
    public boolean isFullScreen = false;
    /**
     * Width divided by height of the video, e.g. 1280 by 720 gives about 1.78; viewFullScreen
     * multiplies the fullscreen height by it to get the width.
     */
    private float percentage = 1;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private MMLivePlayerCall receiver = new MMLivePlayerCall();
    
    /**
     * Set by the constructor; openVideo reads its URL and saveUmengLog its id and name.
     */
    private MMVideo mmVideo;
    
    /**
     * A recreated surface with an existing player only needs the new holder attached and a
     * restart; with no player yet, the first openVideo happens here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Logger.d(TAG, "log_player",
                "surfaceCreated->mPlayer={},state={}", mPlayer, state);
        // Must be set before openVideo or start, since both return at once while it is false.
        isSurfaceCreated = true;
        if (mPlayer != null)
        {
            try
            {
                // The earlier surface was destroyed, so the player must be pointed at the new
                // holder before it can draw.
                mPlayer.setDisplay(arg0);
                mPlayer.setScreenOnWhilePlaying(true);
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
                // start goes through mayPlay, so a player still preparing, already playing or
                // paused by the user is not restarted here.
                start();
            }
            catch (Exception e)
            {
                Logger.e(TAG, "log_player",
                        "surfaceCreated->exception e={}", e == null ? "Null"
                                : e.getStackTrace());
                e.printStackTrace();
            }
        }
        else
        {
            openVideo();
        }
    }
    
    /**
     * Sizes the surface from the decoded video and then starts playback, but only when the state
     * is still PREPARE_ING as openVideo left it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.i(TAG, "log_player", "onPrepared->begin");
        if (mPlayer != null)
        {
            videoWidth = mPlayer.getVideoWidth();
            videoHeight = mPlayer.getVideoHeight();
            // For example 640 by 360 gives 1.777…, which keeps a 16:9 picture in viewFullScreen.
            percentage = (float) (1.0 * videoWidth / videoHeight);
            // Fullscreen layout comes from the display size; otherwise the surface takes the
            // video's native pixel size.
            if (isFullScreen)
            {
                viewFullScreen();
            }
            else
            {
                ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;
                surfaceView.setLayoutParams(layoutParams);
            }
            surfaceView.setVisibility(View.VISIBLE);
            Logger.i(TAG, "log_player",
                    "onPrepared->videoWidth={},height={}",
                    videoWidth, videoHeight);
        }
        // If another path moved the state off PREPARE_ING, the player is only marked PREPARED, and
        // a later start call passes mayPlay and begins playback.
        if (state != PLAYER_STATE_PREPARE_ING)
        {
            Logger.i(TAG, "log_player",
                    "onPrepared->state is not preparing resturn.");
            state = PLAYER_STATE_PREPARED;
            return;
        }
        state = PLAYER_STATE_PREPARED;
        try
        {
            if (playerWaitting != null)
            {
                playerWaitting.setVisibility(View.GONE);
                playOrPause.setVisibility(View.VISIBLE);
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
            }
            start();
        }
        catch (Exception e)
        {
            Logger.e(TAG, "log_player", "onPrepared->exception:e={}", e == null ? "Null" : e.getStackTrace());
            if (e != null)
                e.printStackTrace();
        }
    }
    
    /**
     * Drops the failed player and shows the error text; a later start, from the error tap or the
     * call receiver, builds a new player because mPlayer is null.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "log_player", "onError->");
        release();
        swithPlayAndPauseBtn(false);
        // Set after release, which had reset the state to IDLE, so mayPlay and the call receiver
        // treat this like an external pause.
        state = PLAYER_STATE_AUTO_PAUSE;
        if (mErrorView != null)
        {
            mErrorView.setText(getString(R.string.str_video_play_error));
            mErrorView.setVisibility(View.VISIBLE);
        }
        if (playerWaitting != null)
            playerWaitting.setVisibility(View.GONE);
        // Only these four codes of extra get their own log line; others are covered by the log at
        // the start of the method.
        switch (extra)
        {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Logger.e(TAG, "log_player", "onError->time out");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.e(TAG, "log_player", "onError->server error");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Logger.e(TAG, "log_player", "onError->unsupport");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Logger.e(TAG, "log_player", "onError->file not exists");
                break;
        }
        return false;
    }
    
    /**
     * Builds and configures a new player, then prepares it asynchronously so that onPrepared
     * continues the work.
     */
    private void openVideo() {
        Logger.i(TAG, "log_player", "openVideo-> begin");
        if (!isSurfaceCreated)
        {
            Logger.i(TAG, "log_player",
                    "openVideo-> isSuraceCreate=false.return");
            return;
        }
        try
        {
            if (playerWaitting != null)
                playerWaitting.setVisibility(View.VISIBLE);
            // Both callers reach here only when mPlayer is null, so no earlier player is replaced.
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.reset();
            mPlayer.setDataSource(getActivity(), Uri.parse(mmVideo.getUrl()));// 设置路径
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.setDisplay(surfaceView.getHolder());
            // Set before prepareAsync so onPrepared sees PREPARE_ING and starts playback, and
            // exchagePauseAndStart ignores taps in the meantime.
            state = PLAYER_STATE_PREPARE_ING;
            mPlayer.prepareAsync();// 进入准备状态。
            Logger.i(TAG, "log_player", "openVideo-> preparing");
        }
        catch (Exception e) {
            Logger.e(TAG, "log_player", "openVideo->e={}", e == null ? "Null" : e.getStackTrace());
            if (e != null)
                e.printStackTrace();
        }
    }
    
    /**
     * Opens a player when there is none and the fragment is visible; otherwise starts the existing
     * one only if mayPlay allows it.
     */
    private void start() {
        Logger.i(TAG, "log_player", "start->begin");
        try
        {
            if (!isSurfaceCreated)
            {
                Logger.i(TAG, "log_player",
                        "start->isSurfaceCreated =fasel return.");
                return;
            }
            // A null player with the fragment hidden falls through to mayPlay, which returns false
            // because no player exists.
            if (mPlayer == null && getUserVisibleHint())
            {
                openVideo();
                return;
            }
            else
            {
                if (mayPlay())
                {
                    if (playerWaitting != null)
                        playerWaitting.setVisibility(View.GONE);
                    if (mErrorView != null)
                        mErrorView.setVisibility(View.GONE);
                    swithPlayAndPauseBtn(true);
                    // Set before mPlayer.start so the play/pause toggle sees PLAYING from now on.
                    state = PLAYER_STATE_PLAYING;
                    Logger.i(TAG,
                            "log_player",
                            "start->befor start isSurfaceCreated={} ",
                            isSurfaceCreated);
                    mPlayer.setDisplay(surfaceView.getHolder());
                    mPlayer.start();
                    // The time refresh runs at once and then reposts itself every second until
                    // pause or release removes it; the panel is hidden after three seconds.
                    mHandler.sendEmptyMessage(R.id.handle_mm_live_refresh_play_time);
                    mHandler.sendEmptyMessageDelayed(R.id.handle_mm_live_invisible_panel, 3 * 1000);
                }
            }
        } catch (Exception e) {
            Logger.i(TAG, "log_player", "start->exception={}", e == null ? "Null" : e.getStackTrace());
            // After a failed start the player is freed, so the next start opens a new one.
            release();
            if (e != null)
                e.printStackTrace();
        }
    }
    
    /**
     * True only when a player exists, is not playing, the state is PREPARED, AUTO_PAUSE or
     * COMPLETE, and the user visible hint is set; e.g. USER_PAUSE is refused, which is why
     * exchagePauseAndStart rewrites it to AUTO_PAUSE first.
     */
    private boolean mayPlay() {
        // Holds true when a player exists, despite its name.
        boolean isPlayerNull = mPlayer != null;
        boolean isPlaying = isPlayerNull ? mPlayer.isPlaying() : false;
        boolean isStateOk = false;
        
        if (state == PLAYER_STATE_PREPARE_ING)
        {
            isStateOk = false;
        }
        else if (state == PLAYER_STATE_AUTO_PAUSE)
        {
            isStateOk = true;
        }
        else if (state == PLAYER_STATE_PLAYING)
        {
            isStateOk = false;
        }
        else if (state == PLAYER_STATE_PREPARED)
        {
            isStateOk = true;// 未start 或暂停
        }
        else if (state == PLAYER_STATE_COMPLETE)
        {
            isStateOk = true;
        }
        else
        {
            isStateOk = false;
        }
        boolean isVisible = getUserVisibleHint();
        boolean mayPlay = isPlayerNull && !isPlaying && isStateOk && isVisible;
        Logger.i(TAG, "log_player",
                "mayPlay->mayPlay={},isPlayerNull={},isPlaying={},isStateOk={},isVisible={}",
                mayPlay, isPlayerNull, isPlaying, isStateOk, isVisible);
        Logger.i(TAG, "log_player", "mayPlay->state={}",  state);
        return mayPlay;
    }
    
    /**
     * Runs the two delayed tasks posted by start and onClick: the per-second time refresh and
     * hiding the panel.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
            case R.id.handle_mm_live_refresh_play_time:
                refreshPlayTime();
                break;
            case R.id.handle_mm_live_invisible_panel:
                if (MMLiveStatus.isShown())
                    showVideoStasus(false);
                break;
        }
    }
    
    private void showVideoStasus(boolean isShow) {
        if (MMLiveStatus != null)
            MMLiveStatus.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Both surface taps toggle the panel; the video view schedules the hide only while playing, so
     * the panel stays up during a pause.
     */
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.mmlive_player_suface_root:
                MMLiveStatus.setVisibility(MMLiveStatus.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (MMLiveStatus.getVisibility() == View.VISIBLE)
                    mHandler.sendEmptyMessageDelayed(R.id.handle_mm_live_invisible_panel, 3 * 1000);
                break;
            case R.id.mmlive_player_fragment_video_view:
                MMLiveStatus.setVisibility(MMLiveStatus.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (MMLiveStatus.getVisibility() == View.VISIBLE && mPlayer != null && mPlayer.isPlaying())
                    mHandler.sendEmptyMessageDelayed(R.id.handle_mm_live_invisible_panel, 3 * 1000);
                break;
            case R.id.mmlive_player_fragment_play_error:
                if (mErrorView != null)
                    mErrorView.setVisibility(View.GONE);
                start();
                break;
            case R.id.mmlive_player_fragment_start_or_pause_btn:
                exchagePauseAndStart();
                break;
            case R.id.mmlive_player_fragment_scale_btn:
                gotoFullScreen();
                break;
        }
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }
    
    /**
     * Reports seconds since onCreate and the last position, both truncated, e.g. 95,400 ms since
     * creation and a position of 61,900 ms give 95 and "61"; any failure is only logged.
     */
    public void saveUmengLog() {
        try
        {
            if (startTime > 0)
            {
                long duration = System.currentTimeMillis() - startTime;
                duration = duration / 1000;
                int time = (int) duration;
                UmengLog.playMMVideo(mmVideo.getId() + "", mmVideo.name, time, playPosition / 1000 + "");
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "log_player", "saveUmengLog->error");
            e.printStackTrace();
        }
    }
    
    /**
     * Only the video is kept; openVideo and saveUmengLog read it later.
     */
    public MMLivePlayerFragment(MMVideo vedio,
            int playTime, int duration) {
        this.mmVideo = vedio;
    }
    
    /**
     * Acts only on a playing player: marks the state AUTO_PAUSE and stops the time refresh,
     * keeping the player and its position for a later start.
     */
    private void pause() {
        Logger.i(TAG, "log_player", "pause->begin");
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.pause();
            swithPlayAndPauseBtn(false);
            state = PLAYER_STATE_AUTO_PAUSE;
            mHandler.removeMessages(R.id.handle_mm_live_refresh_play_time);
        }
    }
    
    /**
     * Formats the position in milliseconds as hours, minutes and seconds in GMT so no local offset
     * is added, e.g. 3,725,000 ms shows 01:02:05, then schedules itself again one second later.
     */
    private void refreshPlayTime() {
        playPosition = mPlayer.getCurrentPosition();
        if (playPosition < 0)
            playPosition = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        MMLiveTime.setText("开播:" + sdf.format(playPosition));
        mHandler.sendEmptyMessageDelayed(R.id.handle_mm_live_refresh_play_time, 1000);
    }
    
    private void swithPlayAndPauseBtn(boolean isStart) {
        playOrPause.setSelected(isStart);
    }
    
    /**
     * While playing, pauses and relabels the pause as USER_PAUSE so onResume and the call receiver
     * do not restart it; the panel hide is cancelled so the controls stay visible.
     */
    public void exchagePauseAndStart() {
        if (state == PLAYER_STATE_PLAYING)
        {
            pause();
            // If the player was not actually playing, pause changed nothing and the state stays
            // PLAYING, so neither branch runs.
            if (state == PLAYER_STATE_AUTO_PAUSE)
                state = PLAYER_STATE_USER_PAUSE;
            if (state == PLAYER_STATE_USER_PAUSE)
                mHandler.removeMessages(R.id.handle_mm_live_invisible_panel);
        }
        else if (state != PLAYER_STATE_PREPARE_ING)
        {
            // Any state but PREPARE_ING becomes AUTO_PAUSE so mayPlay accepts it, e.g. USER_PAUSE
            // to AUTO_PAUSE to PLAYING; from IDLE with no player, start opens a new one.
            state = PLAYER_STATE_AUTO_PAUSE;
            playOrPause.setSelected(false);
            start();
        }
    }
    
    /**
     * Changes only the window flags and requested orientation, then flips isFullScreen; the
     * surface sizes are set in viewFullScreen.
     */
    public void gotoFullScreen() {
        if (surfaceView != null)
        {
            if (isFullScreen)
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            isFullScreen = !isFullScreen;
        }
    }
    
    /**
     * Registering the callback makes surface creation and destruction drive openVideo, start and
     * pause.
     */
    @Override
    public void initFragmentView(View contentView) {
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.getHolder().addCallback(this);
        // Platform versions before API 11 need the push-buffers surface type for video output;
        // later versions choose it automatically.
        if (Build.VERSION.SDK_INT < 11)
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.requestFocus();
    }
    
    /**
     * COMPLETE lets mayPlay accept a later start, which on a completed MediaPlayer plays again
     * from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.i(TAG, "log_player", "onCompletion->");
        swithPlayAndPauseBtn(false);
        state = PLAYER_STATE_COMPLETE;
    }
    
    /**
     * The phone-state receiver is registered here for the fragment's whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmlive_player_fragment);
        startTime = System.currentTimeMillis();
        getActivity().registerReceiver(receiver, new IntentFilter("android.intent.action.PHONE_STATE"));
    }
    
    @Override
    public void onDestroy() {
        // Removing the surface callback before release keeps later surface events from reaching a
        // fragment whose player is gone.
        getActivity().unregisterReceiver(receiver);
        if (surfaceView != null && surfaceView.getHolder() != null)
        {
            surfaceView.getHolder().removeCallback(this);
        }
        release();
        super.onDestroy();
    }
    
    /**
     * Leaves the state AUTO_PAUSE when it was playing, so onResume can restart; a user pause stays
     * USER_PAUSE and is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "log_player", "onPause->trigger pause");
        pause();
    }
    
    @Override
    public void onResume() {
        // Restarts only while visible; start also returns early if the surface does not exist yet.
        super.onResume();
        Logger.i(TAG, "log_player", "resume->begin");
        if (getUserVisibleHint())
            start();
    }
    
    /**
     * Clears pending time refreshes, resets the state to IDLE and frees the player. The fragment
     * stays attached to the surface holder until onDestroy, so surface callbacks still reach it.
     */
    public void release() {
        Logger.i(TAG, "log_player", "release-> begin");
        mHandler.removeMessages(R.id.handle_mm_live_refresh_play_time);
        // IDLE with a null player makes mayPlay refuse, so the next start goes through openVideo
        // instead.
        state = PLAYER_STATE_IDLE;
        try
        {
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "log_player", "release-> exception={}", e == null ? "Null" : e.getStackTrace());
            if (e != null)
                e.printStackTrace();
        }
        Logger.i(TAG, "log_player", "release-> end");
    }
    
    /**
     * Can run before the view exists; start then returns at the isSurfaceCreated check and pause
     * does nothing without a player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
        {
            Logger.i(TAG, "log_player", "setUserVisibleHint->trigger pause");
            pause();
        }
        else
        {
            start();
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Logger.i(TAG, "log_player", "surfaceChanged->width={},height={}", arg2, arg3);
    }
    
    /**
     * The flag is cleared before pausing so no start touches the dead surface; the player is kept
     * for surfaceCreated to reattach.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        isSurfaceCreated = false;
        pause();
        Logger.i(TAG, "log_player", "surfaceDestroyed->");
    }
    
    /**
     * In fullscreen the root fills the display and the surface takes the root's height with width
     * height times percentage, e.g. a 1920 by 1080 display and a 640 by 360 video give 1920 by
     * 1080; otherwise the surface returns to native size.
     */
    public void viewFullScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (isFullScreen)
        {// 全屏
            ViewGroup.LayoutParams layoutParams = surfaceRoot.getLayoutParams();
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
            surfaceRoot.setLayoutParams(layoutParams);
            
            layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = (int) (surfaceRoot.getLayoutParams().height * percentage);
            layoutParams.height = surfaceRoot.getLayoutParams().height;
            surfaceView.setLayoutParams(layoutParams);
            Logger.i(TAG, "log_player",
                    "viewFullScreen->gotofull width={},height={},percentage={}",
                    layoutParams.width, layoutParams.height,  percentage);
        }
        else
        {
            MMLiveScaleBtn.setBackgroundResource(R.drawable.ico_video_minimized);
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = videoWidth;
            layoutParams.height = videoHeight;
            surfaceView.setLayoutParams(layoutParams);
            Logger.i(TAG, "log_player", "viewFullScreen->close full width={},height={}",
                    layoutParams.width, layoutParams.height);
            // The scale button is left showing the maximize icon.
            MMLiveScaleBtn.setBackgroundResource(R.drawable.ico_video_maximized);
        }
    }
    
    /**
     * Restarts playback when a phone call ends, unless the user had paused.
     */
    class MMLivePlayerCall extends BroadcastReceiver {
        private boolean isPause;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PHONE_STATE"))
            {
                // Once set, isPause stays true for the receiver's life and idle broadcasts no
                // longer call start.
                if (state == PLAYER_STATE_USER_PAUSE)
                    isPause = true;
                TelephonyManager telephony = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null)
                    switch (telephony.getCallState())
                    {
                        // start passes mayPlay only from a paused or completed state, so a player
                        // already playing is left alone.
                        case TelephonyManager.CALL_STATE_IDLE:
                            Logger.i(TAG, "log_player", "MMLivePlayerCall->CALL_STATE_IDLE");
                            if (!isPause)
                                start();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Logger.i(TAG, "log_player", "MMLivePlayerCall->CALL_STATE_OFFHOOK");
                            break;
                        // Ringing and off-hook only log; playback is not paused here.
                        case TelephonyManager.CALL_STATE_RINGING:
                            Logger.i(TAG, "log_player", "MMLivePlayerCall->CALL_STATE_RINGING");
                            break;
                    }
            }
        }
    }
}
