/*
 * Plays one episode of a video in a SurfaceView through android.media.MediaPlayer, surrounded by
 * ad views, a VIP paywall, resume-from-history, a full-screen toggle and a floating system window
 * shown after the home key. Start-up runs initFragmentView → initViewPlayer → play (or the VIP
 * panel) → setSurfaceView; the surfaceCreated that follows calls onSelectSeries, which frees any
 * old player and calls openVideo → setMediaPlayerParams → prepareAsync. onPrepared then seeks to
 * the saved position, starts playback and begins the one-second MESSAGE_START_PLAY progress loop
 * in handleMessage. Shared flags such as playAlready, isPlayerError, isComplete, isAutoPause,
 * isPausedByUser, isPausedByScreenOff and isFloat decide whether each lifecycle, surface or
 * broadcast callback resumes the player or keeps it paused. release saves history, frees the
 * player on the thread pool and finishes the activity.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.view.ADView;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.LoginActivity;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.OnSelectSeriesListener;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.data.VideoHistory;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.ResponseBuy;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.IAPListener;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.qkmedia.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import mm.purchasesdk.OnPurchaseListener;

/**
 * Suppresses the lint check that wants a public no-argument constructor, since the only
 * constructor here takes the video, the inline size and the favorite listener.
 */
@SuppressLint("ValidFragment")
public class VideoPlayerFragment extends BaseFragment implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, OnSelectSeriesListener {
    private static final String TAG = "VideoPlayerFragment";
    /**
     * Second tag passed after TAG to most Logger calls in the class; a few calls pass other
     * strings such as "log_account" or "log_food" in this position instead.
     */
    private static final String TAG_UI = "log_player";
    // handler message: refresh playback progress
    private static final int MESSAGE_START_PLAY = 0;
    // handler message: hide the playback status controls
    private static final int MESSAGE_VIDEO_START_GONE = 1;
    /**
     * Message code for purchase results, handled in handleMessage, where msg.arg1 is compared with
     * IAPListener.MessageOK and msg.obj is read as a HashMap holding "OrderId". Nothing in this
     * class sends it; mHandler is handed to the IAPListener in the listener field.
     */
    private static final int PAY_RESULT = 10001;
    /**
     * Request codes matched in onActivityResult; ACTIVITY_RESULT_LOGIN is the code passed to
     * startActivityForResult by onClickTask.
     */
    private static final int ACTIVITY_RESULT_LOGIN = 1;
    private static final int ACTIVITY_RESULT_TASK = 2;
    /**
     * Each ViewInject annotation carries a layout id and, where given, click = "onClick", which
     * names the onClick(View) method below; that method tells the sources apart by comparing the
     * clicked view with these fields.
     */
    @ViewInject(id = R.id.video_player_fragment_root)
    public RelativeLayout rootView;
    @ViewInject(id = R.id.video_player_fragment_scale_btn, click = "onClick")
    Button mScaleBtn;
    @ViewInject(id = R.id.video_player_fragment_video_view, click = "onClick")
    SurfaceView mVideoView;
    @ViewInject(id = R.id.video_player_fragment_vip)
    View vipView;
    @ViewInject(id = R.id.video_fragment_vip_tip)
    TextView vipTip;
    @ViewInject(id = R.id.video_player_fragment_vip_pay, click = "onClick")
    TextView payBtn;
    @ViewInject(id = R.id.video_player_fragment_vip_task, click = "onClick")
    TextView taskBtn;
    /**
     * Whichever ad view was last built for adArea (before play, on pause or after play), or null;
     * releaseAdView destroys it, removes it from adArea and clears the field, and playVideo
     * detaches it from adArea on every toggle.
     */
    ADView adView;
    @ViewInject(id = R.id.video_player_fragment_ad_area)
    RelativeLayout adArea;
    @ViewInject(id = R.id.video_player_fragment_titleBar)
    View mTitleBar;
    @ViewInject(id = R.id.video_player_fragment_name, click = "onClick")
    TextView mVideoName;
    @ViewInject(id = R.id.video_player_fragment_favorite_btn)
    TextView mFavorite;
    @ViewInject(id = R.id.video_player_fragment_status)
    View mStatusView;
    @ViewInject(id = R.id.video_player_fragment_duration)
    TextView mDuration;
    @ViewInject(id = R.id.video_player_fragment_cursor)
    TextView mCursor;
    @ViewInject(id = R.id.video_player_fragment_seekbar)
    SeekBar mSeekBar;
    @ViewInject(id = R.id.video_player_fragment_start_or_pause_btn, click = "onClick")
    ImageView mStartOrPasueBtn;								//底部暂停按钮
    @ViewInject(id = R.id.video_player_fragment_play_error)
    TextView mErrorView;
    /**
     * Loading indicator: shown by initViewPlayer, setSurfaceView, onSelectSeries and seekbar
     * releases, hidden by onBufferingUpdate, onPrepared, onSeekComplete and onError; onClick
     * ignores taps on the video while it is shown.
     */
    @ViewInject(id = R.id.video_player_fragment_waitting)
    View playerWaitting;
    /**
     * Created in openVideo; onSelectSeries stops, resets, releases and nulls it before each new
     * episode, and release frees it on the thread pool.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Holder of the inline mVideoView, taken in setSurfaceView and refreshed in surfaceCreated;
     * openVideo and setMediaPlayerParams bind the player's display to it.
     */
    SurfaceHolder mSurfaceHolder;
    /**
     * True only after onPrepared has seen non-zero video width and height. It gates the progress
     * tick, the seekbar's position math, saveVideoHistory and the resume logic in surfaceCreated
     * and onResume. onError, onSelectSeries and release set it back to false, after which the next
     * surfaceCreated reloads the episode.
     */
    boolean playAlready;
    /**
     * Set by onError; while true, onCompletion does nothing, the progress tick skips updates and a
     * tap on the video retries the current episode through onSelectSeries, which clears it again.
     */
    boolean isPlayerError;
    RelativeLayout mBottomLayout;				//底部view
    LinearLayout mBtnLayout;					//顶部返回图标
    ImageView mBtnLogo;							//返回图标
    /**
     * Duration and playback position in milliseconds. position starts from history in setVideo, is
     * refreshed by the progress tick and saveVideoHistory, is the seek target in onPrepared and is
     * reported in seconds by release.
     */
    long duration;
    long position;
    /**
     * Marks a pause caused by the lifecycle or the floating window rather than by the user (set in
     * onPause, onResume's float teardown and the float back and close buttons); surfaceCreated
     * resumes only when it is set and then clears it.
     */
    boolean isAutoPause = false;
    Video mVideo;
    VideoHistory mHistory;
    /**
     * Index into mVideo.collocations of the episode being played; taken from history, updated by
     * onSelectSeries and stored back by saveVideoHistory.
     */
    int mCurColIndex = 0;
    /**
     * Set when the task dialog sends a new user to LoginActivity; onActivityResult clears it if
     * the user is still not VIP after returning.
     */
    boolean isWaitRegister = false;
    /**
     * Video dimensions read in onPrepared; when either is zero, playAlready stays false and the
     * surface keeps its current size.
     */
    int videoHeight;
    int videoWidth;
    public boolean isFullScreen = false;    //是否是全屏模式
    /**
     * Wall-clock time of the first onPrepared; it is never reset here, so release reports the
     * seconds since the first episode was prepared, and reports nothing when it is still zero.
     */
    long startPlayTs = 0;
    /**
     * Inline width in pixels from setVideoSize; the inline surface is mWidth wide and mWidth /
     * wperh high.
     */
    int mWidth;
    int mHeight;
    /**
     * Set by surfaceDestroyed and by createFloatView when the float window takes over; onPrepared
     * returns early and onResume does not restart playback while it is true. surfaceCreated clears
     * it.
     */
    boolean isSufaceDestroyed = false;
    /**
     * Set when playback reaches its end. It makes playVideo restart from 0, stops surfaceCreated
     * and onResume from resuming automatically, and, when there is no history, makes
     * onSelectSeries reset the position.
     */
    boolean isComplete = false;
    /**
     * Width divided by height of the video. Surfaces take height = width / wperh, so at the
     * default 16/9 a 1080 px width gives 607 px; setSurfaceViewWithHeith and the float surface
     * replace it with the player's real ratio.
     */
    float wperh = 16 / 9f;                  //视频宽/高,以此作为视频高的计算标准

    /**
     * Picks up the stored history for this video and turns it into a start position and episode
     * index; it runs from the constructor, before any view exists. With no history, position and
     * mCurColIndex keep their defaults.
     */
    public void setVideo(Video video) {
        Logger.i(TAG, TAG_UI, "");
        mVideo = video;
        mHistory = MediaManager.getInstance().getVideoHistoryById(mVideo.videoID);
        if (mHistory != null) {
            position = mHistory.mCurrentTime;
            // Compared in whole seconds, so a saved time within the last second of the video
            // counts as finished: 600,400 of 600,900 ms gives 600 >= 600 and playback restarts at
            // 0.
            if (position / 1000 >= mHistory.mDurationTime / 1000) {
                position = 0;
            }
            // resume a little before the saved position
            if (position > 10000) {
                position -= 10000;
            }
            // The saved episode index becomes the one surfaceCreated opens first through
            // onSelectSeries.
            mCurColIndex = mHistory.mIndex;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Records the failure so the other callbacks stop treating the player as usable, resets
        // the player and swaps the loading view for the error text; the user can then tap the
        // video to retry. onSelectSeries also calls this directly to show the error view when the
        // network check fails.
        Logger.e(TAG, TAG_UI, "onError->system");
        try {
            isPlayerError = true;
            playAlready = false;
            mp.reset();
            if (null != mErrorView) {
                mErrorView.setText(getString(R.string.str_video_play_error));
                mErrorView.setVisibility(View.VISIBLE);
            }
            if (null != playerWaitting) {
                playerWaitting.setVisibility(View.GONE);
            }
            // The detailed cause such as MEDIA_ERROR_IO arrives in extra, not in what; each branch
            // only writes a log line.
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    Logger.logE(TAG, TAG_UI, "onError->unsupport");
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    Logger.logE(TAG, TAG_UI, "onError->file not exists");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    Logger.logE(TAG, TAG_UI, "onError->time out");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Logger.logE(TAG, TAG_UI, "onError->server error");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e(TAG, TAG_UI, "exception={}", e.getMessage());
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * 完成多少百分比
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Any buffering update is taken as proof that data is arriving, so the error and loading
        // views are cleared first.
        if (null != mErrorView && mErrorView.isShown()) {
            mErrorView.setVisibility(View.GONE);
        }
        if (null != playerWaitting && playerWaitting.isShown()) {
            playerWaitting.setVisibility(View.GONE);
        }
        // percent runs from 0 to 100 and is written as is, so it matches the buffered fraction of
        // the bar only when the bar's max is 100.
        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(percent);
        }
        if (mFloatSeekBar != null) {
            mFloatSeekBar.setSecondaryProgress(percent);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs at the natural end of playback: it marks completion, shows the inline controls with
        // the play icon, leaves full screen and shows the after-play ad in place of the video. A
        // completion that follows an error is ignored.
        Logger.i(TAG, TAG_UI, "play end");
        if (isPlayerError) {
            return;
        }
        isComplete = true;
        if (mStartOrPasueBtn != null) {
            mStartOrPasueBtn.setSelected(false);
            mHandler.removeMessages(MESSAGE_VIDEO_START_GONE);
            showVideoStasus(true);
        }
        if (mFloatStartOrPasueBtn != null) {
            mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_play_selector);
            mHandler.removeMessages(MESSAGE_VIDEO_START_GONE);
        }

        // gotoFullScreen is a toggle, so with isFullScreen true this call returns to portrait
        // before the ad is added.
        if (isFullScreen) {
            gotoFullScreen();
        }
        // When buildADView returns an ad, the video surface is made INVISIBLE and the ad fills
        // adArea; playVideo makes the surface visible again when the user restarts.
        adView = ADView.buildADView(getActivity(), ADLoc.LOC_VIDEO_AFTER_PLAY.shortName);
        if (null != adView) {
            mVideoView.setVisibility(View.INVISIBLE);
            adArea.addView(adView);
            adView.setADCallback(new ADViewCallBack() {
                @Override
                public void onFinishShowAD() {
                    // When the ad finishes or there are none, releaseAdView is passed to
                    // mHandler.postExt instead of being called straight from the ad callback;
                    // onError leaves the ad in place.
                    mHandler.postExt(new Runnable() {
                        @Override
                        public void run() {
                            releaseAdView();
                        }
                    });
                }

                @Override
                public void onNotADs() {
                    super.onNotADs();
                    mHandler.postExt(new Runnable() {
                        @Override
                        public void run() {
                            releaseAdView();
                        }
                    });
                }

                @Override
                public void onError() {
                }
            });
        }

    }

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Called once prepareAsync completes. It sizes the surface to the real aspect ratio,
            // marks the player ready, starts playback at the saved position and begins the
            // one-second progress tick.
            Logger.d(TAG, TAG_UI, "");
            // Returning here leaves playAlready false, so the next surfaceCreated calls
            // onSelectSeries and prepares the episode again instead of reusing this player.
            if (isSufaceDestroyed) {
                Logger.d(TAG, TAG_UI, "suface is destroyed so return");
                return;
            }
            // Only the first prepare sets this, so switching episodes does not restart the timer
            // reported by release.
            if (startPlayTs == 0) {
                startPlayTs = System.currentTimeMillis();
            }
            videoWidth = mMediaPlayer.getVideoWidth();
            videoHeight = mMediaPlayer.getVideoHeight();
            // Audio-only streams or streams of unknown size report 0 here; they keep the current
            // surface size and leave playAlready false, which also disables the progress tick and
            // history saving.
            if (videoHeight != 0 && videoWidth != 0) {
                ViewGroup.LayoutParams lp = setSurfaceViewWithHeith();
                Logger.i(TAG, "onPrepared", "height: " + lp.height + ", width: " + mWidth + " w/h=" + wperh, "");
                Logger.i(TAG, "onPrepared", "getVideoHeight: " + mMediaPlayer.getVideoHeight() + ", getVideoWidth: " + mMediaPlayer.getVideoWidth(), "");
                Logger.i(TAG, "onPrepared", "mSurfaceHeight: " + lp.height + ", mSurfaceWidth: " + lp.width, "");

                playAlready = true;
            }
            mSeekBar.setEnabled(true);
            // playVideo is a toggle; a freshly prepared player is not playing yet, so it takes the
            // start branch, which starts playback, removes any ad, selects the button and
            // schedules a tick. The seekTo and start below then run whether or not the fragment is
            // visible.
            if (getUserVisibleHint()) {
                playVideo();
                showVideoStasus(false);
            }
            if (null != playerWaitting) {
                playerWaitting.setVisibility(View.GONE);
            }
            mVideoView.setBackgroundColor(Color.TRANSPARENT);
            Logger.d(TAG, TAG_UI, "seekTo pos=" + position);
            // position is in milliseconds, e.g. 85,000 from setVideo's rewind, or 0 after a series
            // switch.
            mMediaPlayer.seekTo((int) position);
            mMediaPlayer.start();
            // Removing first keeps this call from adding a second tick on top of one already
            // queued.
            mHandler.removeMessages(MESSAGE_START_PLAY);
            mHandler.sendEmptyMessageDelayed(MESSAGE_START_PLAY, 1000);
        } catch (Exception e) {
            Logger.logE(TAG, TAG_UI, "onPrepared->exception");
            if (null != e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**
     * Runs the fragment's handler messages: hiding the controls after a delay, the one-second
     * progress tick and purchase results.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_VIDEO_START_GONE:
                // In the floating window, the auto-hide hides its bottom bar and button row;
                // inline, it only acts while the status bar is visible.
                if (isFloat) {
                    mBottomLayout.setVisibility(View.GONE);
                    mBtnLayout.setVisibility(View.GONE);
                } else {
                    if (mStatusView.isShown()) {
                        // The toggle form is reached only while the status view is shown, so here
                        // it hides the title bar, status view and play button.
                        showVideoStasus();
                    }
                }
                break;
            case MESSAGE_START_PLAY:
                // The bar is updated only while the player is prepared, the fragment is visible
                // and no error is pending; otherwise the tick just reschedules using the last
                // values.
                if (playAlready && getUserVisibleHint() && !isPlayerError) {
                    position = mMediaPlayer.getCurrentPosition();
                    duration = mMediaPlayer.getDuration();
                    // getCurrentPosition can report a value past the end or below zero; both are
                    // clamped to the duration, which also ends the loop below.
                    if (position > duration || position < 0) {
                        position = duration;
                    }
                    if (duration > 0) {
                        // Computed in long arithmetic; with a bar max of 1000, position 90,000 of
                        // duration 600,000 gives 1000 * 90,000 / 600,000 = 150.
                        long pos = mSeekBar.getMax() * position / duration;
                        mSeekBar.setProgress((int) pos);
                        // Milliseconds are formatted as a time of day in GMT, so 3,725,000 ms
                        // prints as 01:02:05.
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        mCursor.setText(formatter.format(position));
                        mDuration.setText(formatter.format(duration));

                        if (isFloat) {
                            mFloatSeekBar.setProgress((int) pos);
                            mFloatCursor.setText(formatter.format(position));
                            mFloatDuration.setText(formatter.format(duration));
                        }
                    }
                }
                // The tick repeats until the position equals the duration, which happens at the
                // end or after clamping; with an unknown duration of 0 it stops, and onPrepared,
                // playVideo or the float play button start it again.
                if (duration > 0 && position != duration) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_START_PLAY, 1000);
                }
                break;
            // On success, the order id is stored and the VIP panel hidden on the handler; new
            // users get a dialog offering login, with Cancel starting playback, and other users
            // are marked VIP and playback starts. On failure, the error dialog's OK button still
            // calls setSurfaceView.
            case PAY_RESULT:
                if (msg.arg1 == IAPListener.MessageOK) {
                    String order_id = (String) ((HashMap) msg.obj).get("OrderId");
                    AccountManager.getInstance().setOrderId(order_id);
                    UmengLog.getVip("direct", "net_ok");
                    mHandler.postExt(new Runnable() {
                        @Override
                        public void run() {
                            vipView.setVisibility(View.GONE);

                            if (AccountManager.getInstance().getLoginState() == AccountManager.LoginState.NEW_USER) {
                                // The string resources use the letter X as a line-break marker;
                                // every uppercase X in the text becomes a newline.
                                String text = getString(R.string.vip_pay_tip_success_ok).replace("X", "\n");
                                text += "\n" + getString(R.string.vip_pay_tip_success_net_no_register);
                                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                                builder.setTitle(null).setMessage(text).setPositiveButton(R.string.vip_task_tip_no_register_btn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                    }
                                }).setNegativeButton(R.string.str_dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setSurfaceView();
                                    }
                                });
                                CustomDialog customDialog = builder.create();
                                customDialog.setCanceledOnTouchOutside(false);
                                customDialog.show();
                            } else {
                                // Sets vipLevel on the in-memory account object directly, then
                                // starts the surface chain that leads to onSelectSeries.
                                AccountManager.getInstance().getAccount().vipLevel = 1;
                                setSurfaceView();
                            }
                        }
                    });

                } else {
                    vipView.setVisibility(View.GONE);
                    UmengLog.getVip("direct", "net_error");
                    String text = getString(R.string.vip_pay_tip_success_net_err).replace("X", "\n");
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setTitle(null).setMessage(text).setPositiveButton(R.string.str_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setSurfaceView();
                        }
                    });
                    CustomDialog customDialog = builder.create();
                    customDialog.setCanceledOnTouchOutside(false);
                    customDialog.show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * describe:onclick
     */
    public void onClick(View v) {
        // Single click handler for every injected view with click = "onClick"; each branch
        // compares v with a field.
        if (v == mStartOrPasueBtn) {
            playVideo();
        } else if (v == mScaleBtn) {
            gotoFullScreen();
        } else if (v == mVideoView) {
            // Taps on the video are ignored while loading is in progress, so they cannot toggle
            // controls over the spinner or start a retry.
            if (playerWaitting.isShown()) {
                return;
            }
            // After an error, a tap reloads the current episode through onSelectSeries, which
            // frees the failed player and prepares a new one.
            if (isPlayerError) {
                onSelectSeries(mCurColIndex);
            } else {
                // The controls are toggled; if they are now visible they hide again after 3000 ms,
                // and if they were just hidden any pending auto-hide is cancelled.
                showVideoStasus();
                if (mStatusView.isShown()) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_VIDEO_START_GONE, 3000);
                } else {
                    mHandler.removeMessages(MESSAGE_VIDEO_START_GONE);
                }
            }
        } else if (v == mVideoName) {
            if (null != getActivity()) {
                // release finishes the host activity, so it is called only while the fragment is
                // attached.
                release();
            }
        }else if(v == payBtn){
            onClickPay(v);
        }else if(v == taskBtn){
            onClickTask(v);
        }
    }
    /**
     * Set when the user pauses inline or in the float window; surfaceCreated, onResume and the
     * float surface's surfaceCreated then keep the player paused instead of resuming it.
     */
    boolean isPausedByUser = false;
    boolean isPausedByScreenOff = false;   //锁屏暂停的时候置为true，解锁后自动播放视频
    boolean isScreenReceiverregisted = false;   //是否已注册屏幕receiver

    /**
     * describe:视频状态
     */
    private void playVideo() {
        // Toggles play and pause on the inline player. Pausing marks a user pause, shows the pause
        // ad and the controls; resuming restarts from 0 after completion, hides the ad and
        // controls and restarts the progress tick.
        Logger.i(TAG, TAG_UI, "");
        // The current ad is detached from adArea on every toggle, before either branch runs.
        adArea.removeView(adView);
        mVideoView.setVisibility(View.VISIBLE);
        if ((null != mVideoView) && (null != mMediaPlayer)) {
            if (mMediaPlayer.isPlaying()) {
                Logger.i(TAG, TAG_UI, "pause");
                isPausedByUser = true;
                mMediaPlayer.pause();
                //暂停单元开始
                adView = ADView.buildADView(getActivity(), ADLoc.LOC_VIDEO_PAUSE.shortName);
                if (null != adView) {
                    adArea.addView(adView);
                    Logger.i(TAG, TAG_UI, "add adpicview");
                    adView.setADCallback(new ADViewCallBack() {

                        @Override
                        public void onFinishBySelf() {
                            super.onFinishShowAD();
                            mHandler.postExt(new Runnable() {
                                @Override
                                public void run() {
                                    releaseAdView();
                                    setSurfaceView();
                                }
                            });
                            //恢复视频播放
                        }

                        @Override
                        public void onNotADs() {
                            super.onNotADs();
                            mHandler.postExt(new Runnable() {
                                @Override
                                public void run() {
                                    releaseAdView();
                                    setSurfaceView();
                                }
                            });
                        }
                    });
                }
                //暂停单元结束
                mHandler.removeMessages(MESSAGE_VIDEO_START_GONE);
                showVideoStasus(true);
                mStartOrPasueBtn.setSelected(false);
            } else {
                Logger.i(TAG, TAG_UI, "start");
                isPausedByUser = false;
                // After completion, the player sits at the end, so playback restarts from 0;
                // isComplete is then cleared so surfaceCreated and onResume may resume again.
                if (isComplete) {
                    position = 0;
                    mMediaPlayer.seekTo((int) position);
                }
                isComplete = false;
                mMediaPlayer.start();
                // The ad is released on the handler rather than inline, in the same way as the ad
                // callbacks.
                mHandler.postExt(new Runnable() {
                    @Override
                    public void run() {
                        releaseAdView();
                    }
                });
                showVideoStasus(false);
                mStartOrPasueBtn.setSelected(true);
                // The tick is rescheduled here because the loop stops when the position reaches
                // the end.
                mHandler.removeMessages(MESSAGE_START_PLAY);
                mHandler.sendEmptyMessageDelayed(MESSAGE_START_PLAY, 1000);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        // The player is bound again to the new holder whenever the surface changes format or size.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceholder);
        }
        Logger.i(TAG, TAG_UI, "surfaceChanged==", "");
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The first surface, or any surface after an error or series switch, loads the episode
        // through onSelectSeries. A surface created again for a prepared player is resized and
        // bound; the player then resumes only if the pause was automatic and the user or
        // screen-off did not cause it, and otherwise shows the pause ad and the controls.
        try {
            Logger.i(TAG, TAG_UI, "playAlready={},", playAlready);
            mSurfaceHolder = surfaceholder;
            isSufaceDestroyed = false;
            if (playAlready) {
                setSurfaceViewWithHeith();
                mMediaPlayer.setDisplay(surfaceholder);
                if (isAutoPause && null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
                    if (isSufaceDestroyed) {
                        return;
                    }

                    // A finished video stays at its end; the user restarts it through playVideo.
                    if (isComplete) {
                        return;
                    }
                    isAutoPause = false;
                    showVideoStasus(false);
                    if (!isPausedByUser && !isPausedByScreenOff) {
                        mMediaPlayer.start();

                        //恢复视频播放
                        mHandler.postExt(new Runnable() {
                            @Override
                            public void run() {
                                releaseAdView();
                            }
                        });

                        mStartOrPasueBtn.setSelected(true);
                    } else {
                        mMediaPlayer.pause();

                        // A pause ad is built only when none is attached to adArea, so coming back
                        // to a paused player does not stack a second ad view.
                        if (null == adView || adView.getParent() != adArea) {
                            adView = ADView.buildADView(getActivity(), ADLoc.LOC_VIDEO_PAUSE.shortName);
                            if (null != adView) {
                                adArea.addView(adView);
                                Logger.i(TAG, TAG_UI, "add adpicview");
                                adView.setADCallback(new ADViewCallBack() {
                                    @Override
                                    public void onFinishBySelf() {
                                        Logger.d(TAG, TAG_UI, "adcallback-onfinishbyself");
                                        super.onFinishShowAD();
                                        mHandler.postExt(new Runnable() {
                                            @Override
                                            public void run() {
                                                releaseAdView();
                                                setSurfaceView();

                                            }
                                        });
                                        //恢复视频播放
                                    }

                                    @Override
                                    public void onNotADs() {
                                        super.onNotADs();
                                        Logger.d(TAG, TAG_UI, "adcallback-onNotAds");
                                        super.onFinishShowAD();
                                        mHandler.postExt(new Runnable() {
                                            @Override
                                            public void run() {
                                                releaseAdView();
                                                setSurfaceView();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        //暂停单元结束
                        mHandler.removeMessages(MESSAGE_VIDEO_START_GONE);
                        showVideoStasus(true);
                        mStartOrPasueBtn.setSelected(false);
                    }
                }
            } else {
                // playAlready false means nothing usable is prepared, so the current episode is
                // opened from its URL.
                onSelectSeries(mCurColIndex);
            }
        } catch (Exception e) {
            Logger.e(TAG, TAG_UI, "surfaceCreated->error={}", e.getStackTrace());
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Logger.i(TAG, TAG_UI, "surfaceDestroyed==", "");
        // Only the flag is set; the player is not paused here, onPause pauses it. While the flag
        // is true, onPrepared will not start playback.
        isSufaceDestroyed = true;
    }

    /**
     * Its only caller is onSelectSeries, which frees and nulls any existing player first, so that
     * path always builds a new player and configures it; the else branch only binds the existing
     * player to the current holder.
     */
    private void openVideo(String url) {
        Logger.i(TAG, TAG_UI, "url={}", url);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            setMediaPlayerParams(url);
        } else {
            try {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            } catch (Exception e) {
                Logger.e(TAG, TAG_UI, "openVideo->e={}", e.getStackTrace());
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners are registered before setDataSource and prepareAsync so onPrepared or onError
     * reach this fragment. prepareAsync returns at once and one of those callbacks follows. An
     * empty URL does nothing and leaves the loading view up; exceptions are only logged.
     */
    private void setMediaPlayerParams(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Logger.logD(TAG, TAG_UI, "setMediaPlayerParams url={}", url);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setDataSource(getActivity(), Uri.parse(url));
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.prepareAsync();
                Logger.i(TAG, TAG_UI, "setMediaPlayerParams->start prepare video");
            }
        } catch (Exception e) {
            Logger.e(TAG, TAG_UI, "exception e={}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * describe:把视频存入数据库
     */
    public void saveVideoHistory() {
        // Builds the history record for this video from the live player and stores it on the
        // thread pool. It also overwrites the shared position field, which release reports right
        // after.
        Logger.i(TAG, TAG_UI, "videoID={}", mVideo.videoID);
        final VideoHistory history = new VideoHistory();
        history.id = mVideo.videoID;
        history.mIndex = mCurColIndex;
        try {
            if (mMediaPlayer != null && playAlready) {
                int duration = mMediaPlayer.getDuration();
                position = mMediaPlayer.getCurrentPosition();
                if (duration > 0) {
                    // A negative position is stored as the full duration, which setVideo later
                    // treats as finished and restarts at 0.
                    history.mCurrentTime = position < 0 ? duration : position;
                    history.mDurationTime = duration;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A record without a readable duration is stored with 100000 ms, so setVideo compares its
        // saved time against 100 seconds.
        if (history.mDurationTime == 0) {
            history.mDurationTime = 100000;
        }
        // The record is final and not changed after this point, so the background save reads a
        // stable object.
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                MediaManager.getInstance().saveVideoHistory(history);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, TAG_UI, "");
        try {
            if (playAlready && !isFloat) {
                if (mMediaPlayer != null) {
                    isAutoPause = true;
                    // The home-key receiver builds the float window only when the player is
                    // playing or mayCreateFloat is true; because the player has just been paused,
                    // this flag lets a home-key broadcast arriving within the next 1000 ms still
                    // create it.
                    mayCreateFloat = true;
                    mMediaPlayer.pause();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mayCreateFloat = false;
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
                Logger.logE(TAG, TAG_UI, "Exception={}", e);
            }
        }

    }

    @Override
    public void onDetach() {
        // Any exception from release, including ones from finishing the activity, is swallowed
        // here.
        super.onDetach();
        try {
            release();
        } catch (Exception ex) {
        }
    }

    private HomeKeyEventBroadCastReceiver receiver = new HomeKeyEventBroadCastReceiver();   //home键监听器
    private ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();      //屏幕鎖屏监听器
    private ScreenUnLockReceiver screenUnLockReceiver = new ScreenUnLockReceiver(); //屏幕解锁受监听器

    /**
     * Open for one second after onPause pauses the inline player; read only by
     * HomeKeyEventBroadCastReceiver.
     */
    boolean mayCreateFloat = false;

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, TAG_UI, "");


        // The screen-off and unlock receivers are registered only while the float window exists,
        // so they are removed as soon as the fragment is back.
        if (isScreenReceiverregisted) {
            Logger.i(TAG, TAG_UI, "unregist screenreceiver");
            getActivity().unregisterReceiver(screenOffReceiver);
            getActivity().unregisterReceiver(screenUnLockReceiver);
            isScreenReceiverregisted = false;

        }

        // Coming back from the float window, the player is paused and the holder callbacks are
        // swapped back to the inline surface before the window is removed, so the next inline
        // surfaceCreated handles resume.
        if (isFloat) {
            mMediaPlayer.pause();
            isAutoPause = true;

            if (floatHolder != null) {
                floatHolder.removeCallback(floatCallback);
                mSurfaceHolder.addCallback(this);
            }

            if (isFloat) {
                mWindowManager.removeView(mFloatLayout);
                isFloat = false;
            }

        }
        // After the float close button, the inline holder no longer has this fragment as a
        // callback, so it is added back.
        if (isFloatClose) {
            mSurfaceHolder.addCallback(this);
            isFloatClose = false;
        }

        Logger.i(TAG, TAG_UI, "playAlready={},isSufaceDestroyed={},isPausedByUser={}", playAlready, isSufaceDestroyed, isPausedByUser);
        // Playback resumes only if the video is prepared, currently paused, the inline surface
        // exists and the pause was not caused by the user, screen-off or the end of the video.
        if (playAlready && null != mMediaPlayer && !mMediaPlayer.isPlaying() && !isSufaceDestroyed
                && !isPausedByUser && !isPausedByScreenOff && !isComplete) {
            mSurfaceHolder.addCallback(this);
            mVideoView.getLayoutParams();
            isAutoPause = false;
            mMediaPlayer.start();
            mStartOrPasueBtn.setSelected(true);
            Logger.i(TAG, TAG_UI, "onResume->start");
        }


        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        if (isFullScreen) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // sh is the display height captured by gotoFullScreen in portrait, used as the
            // landscape width: from 1080x1920 the view becomes 1920 x 1080 at 16/9.
            lp.width = sh;
            lp.height = (int) (sh / wperh);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            // For example, a 1080 px display width at 16/9 gives a 607 px high view.
            lp.height = (int) (widthPixels / wperh);
            lp.width = widthPixels;
        }
        mVideoView.setLayoutParams(lp);
    }

    /**
     * Loads episode index from mVideo.collocations: checks the index and the network, decides
     * whether to keep the resume position, frees the old player and opens the new URL. An index
     * outside the list or a missing list returns without any change.
     */
    @Override
    public void onSelectSeries(int index) {
        Logger.logD(TAG, TAG_UI, "intdex={}", index);
        if (mVideo == null || null == mVideo.collocations || index >= mVideo.collocations.size())
            return;
        // When isDifiNetwork is false and the client does not allow any network, the error view
        // and a toast are shown and nothing is loaded.
        if (!NetworkManager.getInstance().isDifiNetwork() && !ClientManager.getInstance().isAnyNetVideo()) {
            onError(mMediaPlayer, 0, 0);
            MyToast.getToast(getActivity(), getString(R.string.tip_video_not_difi)).show();
            return;
        }
        if (null != playerWaitting) {
            playerWaitting.setVisibility(View.VISIBLE);
        }
        // With history, the position is kept only for the episode index saved in history, not for
        // mCurColIndex: history at index 2 and 85,000 ms keeps 85,000 for index 2 and gives 0 for
        // index 3. Without history, changing episode or replaying after completion restarts at 0.
        if (mHistory != null) {
            if (mHistory.mIndex != index) {
                position = 0;
            }
        } else {
            if (mCurColIndex != index || isComplete) {
                position = 0;
            }
        }
        isComplete = false;
        mCurColIndex = index;
        String url = mVideo.collocations.get(index).getUrl();
        // The old player is stopped, reset, released and dropped so openVideo always builds a
        // fresh one; the error and loading views are reset to match.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            playAlready = false;
            isPlayerError = false;
            if (null != mErrorView) {
                mErrorView.setVisibility(View.GONE);
            }
            if (null != playerWaitting) {
                playerWaitting.setVisibility(View.VISIBLE);
            }
        }
        openVideo(url);
        Logger.d(TAG, TAG_UI, "start play");
    }

    /**
     * Asks the current ad view, if any, to reload itself.
     */
    public void refresh() {
        if (adView != null) {
            adView.refreshADView();
        }
    }

    /**
     * Safe to call before the view exists; initViewPlayer sets the initial state from
     * mVideo.isFavorite.
     */
    public void setFavorite(boolean isFavorite) {
        if (mFavorite != null) {
            mFavorite.setSelected(isFavorite);
        }
    }

    /**
     * setVideo reads history right away, so the resume position and episode are known before the
     * view is created; setVideoSize ignores zero sizes.
     */
    public VideoPlayerFragment(Video video, int w, int h, View.OnClickListener listener) {
        setVideo(video);
        setVideoSize(w, h);
        favoriteClickListener = listener;
    }

    View.OnClickListener favoriteClickListener;

    /**
     * Prepares the injected views once the fragment view exists, then either shows the VIP panel
     * or starts the ad-then-play chain.
     */
    private void initViewPlayer() {
        Logger.i(TAG, TAG_UI, "");

        vipTip.setText(getString(R.string.video_play_vip_notify).replace(
                "X", "\n"));
        // Keeping mVideoView GONE means no surface exists, so surfaceCreated, and with it
        // onSelectSeries, does not run until setSurfaceView makes the view visible.
        mVideoView.setVisibility(View.GONE);
        mFavorite.setOnClickListener(favoriteClickListener);
        mFavorite.setSelected(mVideo.isFavorite);
        // The seekbar stays disabled until onPrepared, so a drag cannot seek an unprepared player.
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        showVideoStasus(false);
        if (mVideo != null) {
            mVideoName.setText(mVideo.name);
        }
        if (null != playerWaitting) {
            TextView tip = (TextView) playerWaitting.findViewById(R.id.resource_watting_text);
            tip.setText(R.string.tip_video_loading);
            playerWaitting.setVisibility(View.VISIBLE);
        }

        // A VIP-only video for a non-VIP user stops at the VIP panel; playback starts only once a
        // purchase result, login or task result calls setSurfaceView.
        if (!AccountManager.getInstance().isVip() && mVideo.vip == 1) {
            //用户不是vip，但是这个视频是vip视频
            vipView.setVisibility(View.VISIBLE);
            playerWaitting.setVisibility(View.GONE);
            Logger.logD(TAG, "this vip video,but user is not vip", "");
        } else {
            vipView.setVisibility(View.GONE);
            play(); //检测广告
        }
    }

    /**
     * describe:充值
     */
    private void onPay() {
        // Runs the purchase on the thread pool: chooses the anonymous session for new users or the
        // account session otherwise, then either asks the server for a new order or pays a stored,
        // unfinished order id. closeProgressDialog is posted to mHandler because this code runs on
        // a worker thread.
        Logger.d(TAG, "log_account", "begin");
        showProgressDialog("", false, null);
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                byte[] session;
                if (AccountManager.getInstance().getLoginState() == AccountManager.LoginState.NEW_USER) {
                    String strSession = MyPreference.getAnonymousSession(getActivity());
                    // The anonymous session is stored as a hex string and turned into bytes for
                    // the protocol call.
                    session = UtilHelper.hexStringToByte(strSession);
                } else {
                    session = AccountManager.getInstance().getSessionByte();
                }
                try {
                    String orderId = MyPreference.getOrderId(getActivity());
                    Logger.d(TAG, "log_account", "onPay-> orlderId={}", orderId);
                    if (TextUtils.isEmpty(orderId)) {
                        Logger.d(TAG, "log_account", "onPay request purchase begin");
                        final ResponseBuy result;
                        result = ProtocolManager.getInstance().purchase(session, (byte) 1, 1);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                        // A successful order is saved before paying, so if the payment does not
                        // complete, the next onPay reuses the same order id instead of creating
                        // another.
                        if (result.isSuccess()) {
                            Logger.d(TAG, "log_account", "onPay request purchase success,begin pay orderId={}", result.order);
                            MyPreference.saveOrderId(getActivity(), result.order + "");
                            AccountManager.getInstance().pay(getActivity(), listener, result.order + "");
                        } else {
                            Logger.d(TAG, "log_account", "onPay request purchase failed");
                            onPayBack(result, null);
                        }
                    } else {
                        Logger.d(TAG, "log_account", " request pay begin orderId={}", orderId);
                        //未完成的购买重新购买
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                        AccountManager.getInstance().pay(getActivity(), listener, orderId);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "log_account", "exception in onPay");
                    e.printStackTrace();
                    // A failure to reach the server arrives here with a null result and the
                    // exception.
                    onPayBack(null, e);
                }
            }
        });
    }

    //充值之后的回调
    private void onPayBack(final ResponseBuy result, final Exception e) {
        // Moves the result onto the UI thread; any failure to do so, such as the fragment no
        // longer being attached, is only logged.
        Logger.i(TAG, "log_player", "");
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPayBackLogic(result, e);
                }
            });
        } catch (Exception e2) {
            Logger.e(TAG, "log_account", "onPayBack->exception e2={}", e2);
            if (null != e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only closes the progress dialog; neither result nor e is read.
     */
    private void onPayBackLogic(ResponseBuy result, Exception e) {
        Logger.i(TAG, TAG_UI, "");
        closeProgressDialog();
    }

    /**
     * Chooses the network-error text when errorCode is -1 and the success text otherwise; new
     * users get the variant offering registration.
     */
    void showPayResultDialog(int errorCode){
        Logger.i(TAG, TAG_UI, "");
        String text = getString(R.string.vip_pay_tip_success_ok).replace("X", "\n");
        if(errorCode == -1){
            text = getString(R.string.vip_pay_tip_success_net_err).replace("X", "\n");
        }
        if (AccountManager.getInstance().getLoginState() == AccountManager.LoginState.NEW_USER) {
            showPayResultDialogNoRegister(text + "\n" + getString(R.string.vip_pay_tip_success_net_no_register));
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle(null).setMessage(text)
                    .setPositiveButton(R.string.str_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog customDialog = builder.create();
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
    }

    /**
     * Login is started with startActivity, not startActivityForResult, so onActivityResult is not
     * called when the user returns from this dialog.
     */
    void showPayResultDialogNoRegister(final String text) {
        Logger.i(TAG, TAG_UI, "");
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(null).setMessage(text).setPositiveButton(R.string.vip_task_tip_no_register_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }).setNegativeButton(R.string.str_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    /**
     * Built once when the fragment object is constructed and handed to AccountManager.pay by
     * onPay; it receives mHandler, whose PAY_RESULT branch reads the outcome.
     */
    OnPurchaseListener listener = new IAPListener(mHandler);

    /**
     * Non-VIP users first see the before-play ad, and only its finish or no-ad callback starts the
     * surface chain; VIP users go straight to setSurfaceView.
     */
    private void play() {
        Logger.i(TAG, TAG_UI, "");
        if (!AccountManager.getInstance().isVip()) {
            adView = ADView.buildADView(getActivity(), ADLoc.LOC_VIDEO_BEFORE_PLAY.shortName);
            if (null != adView) {
                adArea.addView(adView);
                adView.setADCallback(new ADViewCallBack() {
                    @Override
                    public void onFinishShowAD() {
                        super.onFinishShowAD();
                        mHandler.postExt(new Runnable() {
                            @Override
                            public void run() {
                                releaseAdView();
                                setSurfaceView();
                            }
                        });
                    }

                    @Override
                    public void onNotADs() {
                        super.onNotADs();
                        mHandler.postExt(new Runnable() {
                            @Override
                            public void run() {
                                releaseAdView();
                                setSurfaceView();
                            }
                        });
                    }
                });
            }
        } else {
            releaseAdView();
            setSurfaceView();
        }
    }

    /**
     * Destroys, hides and detaches the current ad, then clears the field; calling it with no ad
     * does nothing, so the many posted calls may overlap.
     */
    private void releaseAdView() {
        Logger.i(TAG, TAG_UI, "adView={}", adView == null ? null : adView);
        if (null != adView) {
            adView.destroy();
            adView.setVisibility(View.GONE);
            adArea.removeView(adView);
            adView = null;
        }
    }

    /**
     * Recomputes wperh from the player's video size and resizes the inline view. Inline it is
     * mWidth wide: a 1280x720 video at mWidth 1080 gives 1080 x 607. In full screen only the
     * height changes, from the display width. It returns the params for logging, and callers must
     * make sure both video dimensions are non-zero.
     */
    private ViewGroup.LayoutParams setSurfaceViewWithHeith() {
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        wperh = (float) (mMediaPlayer.getVideoWidth()) / mMediaPlayer.getVideoHeight();
        if (!isFullScreen) {
            lp.width = mWidth;
            lp.height = (int) (mWidth / wperh);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            lp.height = (int) (dm.widthPixels / wperh);
        }
        mVideoView.setLayoutParams(lp);
        return lp;
    }

    /**
     * Flips each control's visibility; isShown also reads ancestor visibility, so a view inside a
     * hidden parent counts as hidden and is set VISIBLE.
     */
    private void showVideoStasus() {
        Logger.i(TAG, TAG_UI, "");
        if (null != mTitleBar) {
            mTitleBar.setVisibility(mTitleBar.isShown() ? View.GONE : View.VISIBLE);
        }
        if (null != mStatusView) {
            mStatusView.setVisibility(mStatusView.isShown() ? View.GONE : View.VISIBLE);
        }
        if (null != mStartOrPasueBtn) {
            mStartOrPasueBtn.setVisibility(mStartOrPasueBtn.isShown() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows or hides the title bar, status view and play button together.
     */
    private void showVideoStasus(boolean isShow) {
        Logger.i(TAG, TAG_UI, "isShow={}", isShow);
        if (null != mTitleBar) {
            mTitleBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (null != mStatusView) {
            mStatusView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (null != mStartOrPasueBtn) {
            mStartOrPasueBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCurSeries() {
        return mCurColIndex;
    }

    /**
     * Turns a drag into a seek: onProgressChanged converts the bar value to milliseconds, and
     * release of the thumb shows the loading view and seeks, which onSeekComplete clears. The
     * inline and float bars each get their own instance.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            if (null != playerWaitting) {
                playerWaitting.setVisibility(View.VISIBLE);
            }
            if (null != mMediaPlayer) {
                mMediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
            if (playAlready && getUserVisibleHint() && !isPlayerError) {
                // Also runs for the tick's setProgress calls, not only for user drags; with a bar
                // max of 100, a 600,000 ms video and prog 25, progress becomes 150,000 ms.
                progress = mMediaPlayer.getDuration() * prog / seekBar.getMax();
            }
        }

    }

    /**
     * Toggles between inline portrait and full-screen landscape by changing the window flags, the
     * requested orientation and the surface size, then flips isFullScreen at the end.
     */
    public void gotoFullScreen() {
        Logger.i(TAG, TAG_UI, "");
        if (null != mVideoView) {
            if (isFullScreen) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                lp.width = mWidth;
                // Back in portrait the view is mWidth wide again, e.g. 1080 x 607 at 16/9.
                lp.height = (int) (mWidth / wperh);
                Logger.i(TAG, TAG_UI, "close fullcreen w={} h={}", lp.width, lp.height);
                mVideoView.setLayoutParams(lp);
                mScaleBtn.setBackgroundResource(R.drawable.ico_video_maximized);
                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.GONE);
                }
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Read before the orientation request takes effect, so when entered from portrait
                // sh is the portrait height; it becomes the landscape width here, in onResume and
                // in the float back button.
                sw = dm.widthPixels;// 宽度
                sh = dm.heightPixels;// 高度
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                lp.width = sh;
                // From a 1080x1920 portrait display at 16/9 this gives 1920 x 1080.
                lp.height = (int) (sh / wperh);
                Logger.i(TAG, TAG_UI, "set fullScreen w={} h={}", lp.width, lp.height);
                mVideoView.setLayoutParams(lp);
                mScaleBtn.setBackgroundResource(R.drawable.ico_video_minimized);
                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
            }
            isFullScreen = !isFullScreen;
        }

    }

    /**
     * Display height saved on entering full screen and reused as the landscape width.
     */
    private int sh;
    private int sw;

    /**
     * A zero argument keeps the previous value, so callers can pass 0 to leave one side unchanged.
     */
    public void setVideoSize(int w, int h) {
        Logger.i(TAG, "log_food", "width = {} height={}", w, h);
        if (w != 0) {
            mWidth = w;
        }
        if (h != 0) {
            mHeight = h;
        }
    }

    @Override
    public void initFragmentView(View view) {
        // Needs the injected views, so it runs the player setup only from this hook.
        initViewPlayer();
    }

    boolean isFloat = false;        //是否是悬浮窗口方式
    boolean isFloatClose = false;   //悬浮窗口有没有被隐藏/关闭掉
    /**
     * Inflated on the first float creation and reused afterwards, along with the child views found
     * inside it.
     */
    RelativeLayout mFloatLayout;
    SurfaceView mSurfaceView;

    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    TextView mFloatDuration;
    ImageView mFloatStartOrPasueBtn;
    SeekBar mFloatSeekBar;
    ImageView mFloatClose;
    TextView mFloatCursor;
    /**
     * The float surface's holder and its one callback, created once; it is added when the float
     * window opens and removed by the close and back buttons, onResume and onDestroy, with this
     * fragment then added back on the inline holder.
     */
    SurfaceHolder floatHolder;
    SurfaceHolder.Callback floatCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_LOGIN) {//登录
            if (AccountManager.getInstance().isVip()) {
                vipView.setVisibility(View.GONE);
                setSurfaceView();
            } else if (isWaitRegister) {
                isWaitRegister = false;
            }
        }else if(requestCode == ACTIVITY_RESULT_TASK){
            if(AccountManager.getInstance().isVip()){
                vipView.setVisibility(View.GONE);
                setSurfaceView();
            }
        }
        Logger.i(TAG, "log_food", "ret = {} requestCode={}", resultCode, requestCode);
    }

    /**
     * Starts the purchase flow from the VIP panel's pay button.
     */
    void onClickPay(View v) {
        Logger.i(TAG, TAG_UI, "");
        onPay();
    }

    /**
     * New users are asked to register first, through a login started for ACTIVITY_RESULT_LOGIN;
     * for other users this method only writes the log event.
     */
    public void onClickTask(View v) {
        if (AccountManager.getInstance().getLoginState() == AccountManager.LoginState.NEW_USER) {
            CustomDialog.Builder builder = new CustomDialog.Builder(
                    getActivity());
            builder.setTitle(null)
                    .setMessage(getString(R.string.vip_task_tip_no_register))
                    .setPositiveButton(R.string.vip_task_tip_no_register_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isWaitRegister = true;
                                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), ACTIVITY_RESULT_LOGIN);
                                }
                            })
                    .setNegativeButton(R.string.str_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            CustomDialog customDialog = builder.create();
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
        UmengLog.getVip("app", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_fragment);
        getActivity().registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));//家键监听
        getActivity().registerReceiver(receiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));//拨出
        getActivity().registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, TAG_UI, "");
        getActivity().unregisterReceiver(receiver);
        if (isFloat == true) {
            if (floatHolder != null) {
                floatHolder.removeCallback(floatCallback);
            }
            mWindowManager.removeView(mFloatLayout);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Ends the loading state started when a seekbar drag was released.
        Logger.i(TAG, TAG_UI, "");
        if (null != playerWaitting) {
            playerWaitting.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the player screen: closes the handler, detaches from the surface, saves history,
     * frees the player on the thread pool, logs watch time and finishes the activity with a
     * fade-out.
     */
    public void release() {
        Logger.i(TAG, TAG_UI, "");
        mHandler.close();
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        // Must run before the player is freed, because it reads the duration and position from the
        // live player; the free is queued on the thread pool and so runs after this call has read
        // them.
        saveVideoHistory();
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    playAlready = false;
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });
        if (startPlayTs > 0) {
            // Reports whole seconds since the first prepare and the last position in seconds, e.g.
            // 125,000 ms becomes "125".
            long ts = (System.currentTimeMillis() - startPlayTs) / 1000;
            UmengLog.playVideo("" + mVideo.videoID, mVideo.name, (int) ts, "" + (position / 1000));
        }


        getActivity().finish();
        // Called right after finish so the hold and fade-out animations replace the default
        // transition.
        getActivity().overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    /**
     * Starts the surface side of playback: shows the loading view, registers this fragment on the
     * inline holder and makes the view visible, which creates the surface and leads through
     * surfaceCreated to onSelectSeries.
     */
    void setSurfaceView() {
        Logger.i(TAG, TAG_UI, "setSurfaceView");
        playerWaitting.setVisibility(View.VISIBLE);
        mSurfaceHolder = mVideoView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Before API level 11 a SurfaceView used for MediaPlayer output has to be of the
        // push-buffers type; later versions set it automatically.
        if (Build.VERSION.SDK_INT < 11) {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // Made visible only after the callback is registered, so surfaceCreated is not missed.
        mVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (playAlready && !isVisibleToUser && null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            showVideoStasus(true);
            if (!isFloat) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * Reacts to system broadcasts: the home key opens the floating player, while an outgoing call
     * or a change of call state pauses it and hides or shows the float window.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        /**
         * Shadows the outer TAG, so log lines from this receiver carry this name.
         */
        static final String TAG = "HomeKeyEventBroadCastReceiver";
        private View.OnClickListener floatLayoutListener;
        private View.OnClickListener btnLogoListener;
        private View.OnClickListener floatStartOrPauseBtnListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, TAG_UI, "action={}", action);
            try {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {// 关闭系统窗口
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (reason != null) {
                        if (reason.equals(SYSTEM_HOME_KEY)) {// 监测到系统键
                            Logger.i(TAG, TAG_UI, " home key");
                            // A paused player creates the float only within mayCreateFloat's
                            // one-second window after onPause, so a video the user had already
                            // paused does not pop up over the home screen.
                            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                                Logger.i(TAG, TAG_UI, " player is not play.mayCreateFloat={}", mayCreateFloat);
                                if (!mayCreateFloat) {
                                    return;
                                }

                            }

                            // createFloatView does nothing when isFloat is already true, so
                            // repeated home presses keep a single window.
                            createFloatView();
                            isFloat = true;
                            // The screen-off and unlock receivers exist only while floating;
                            // onResume removes them again.
                            if (!isScreenReceiverregisted) {
                                getActivity().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));  //屏幕关闭
                                getActivity().registerReceiver(screenUnLockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));  //屏幕解锁
                                isScreenReceiverregisted = true;
                                Logger.i(TAG, TAG_UI, "regist screenreceiver");
                            }
                        } else if (reason.equals(SYSTEM_RECENT_APPS)) {// 多任务键

                        }
                    }
                } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {//用户拨打电话时，将播放暂停
                    Logger.i(TAG, TAG_UI, "NEW_OUTGOING_CALL");
                    mMediaPlayer.pause();
                    mFloatLayout.setVisibility(View.INVISIBLE);
                } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {//播放过程中来电话，将播放暂停，当处于通话状态时隐藏悬浮窗口，当挂断电话后恢复悬浮窗口
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Off-hook and ringing pause playback and hide the float window; idle shows
                    // the window again but leaves the player paused.
                    switch (tm.getCallState()) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Logger.i(TAG, TAG_UI, "CALL_STATE_OFFHOOK");
                            mMediaPlayer.pause();
                            if (mFloatLayout != null) {
                                mFloatLayout.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            Logger.i(TAG, TAG_UI, "CALL_STATE_IDLE");
                            if (mFloatLayout != null) {
                                mFloatLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            Logger.i(TAG, TAG_UI, "CALL_STATE_RINGING");
                            mMediaPlayer.pause();
                            if (mFloatLayout != null) {
                                mFloatLayout.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, TAG_UI, "exception:{}", e == null ? "Null" : e.getStackTrace());
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the floating window once per float session: pauses the player, creates window
         * params, moves the surface callbacks from the inline holder to the float holder and wires
         * the drag, tap, back, play-pause and close controls. Playback resumes when the float
         * surface is created.
         */
        private void createFloatView() {
            Logger.i(TAG, TAG_UI, "");
            if (!isFloat) {
                mMediaPlayer.pause();
                wmParams = new WindowManager.LayoutParams();
                mWindowManager = (WindowManager) getActivity().getApplication().getSystemService("window");
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                // FLAG_NOT_FOCUSABLE leaves key input with whatever is behind the window.
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                //居中显示
                wmParams.gravity = Gravity.CENTER;
                wmParams.x = 0;
                wmParams.y = 0;
                wmParams.token = new Binder();
                if (isFullScreen) {
                    // The window is three quarters of the screen's long side in full screen and of
                    // its width otherwise, at 16:9: a 1080 px width gives 1080 / 4 * 3 = 810 by
                    // 810 * 9 / 16 = 455.
                    wmParams.width = getResources().getDisplayMetrics().heightPixels / 4 * 3;
                    wmParams.height = (wmParams.width * 9) / 16;
                } else {
                    wmParams.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
                    wmParams.height = (wmParams.width * 9) / 16;
                }
                LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

                if (mFloatLayout == null) {
                    mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.float_layout, null);
                }
                mSurfaceView = (SurfaceView) mFloatLayout.findViewById(R.id.video_player_float_view);
                // The fragment is taken off the inline holder and the surface is marked destroyed,
                // so onPrepared and onResume treat the inline surface as gone while floating.
                if (mSurfaceHolder != null) {
                    mSurfaceHolder.removeCallback(VideoPlayerFragment.this);
                    isSufaceDestroyed = true;
                }
                Logger.i(TAG, TAG_UI, "createFloatView-> add float surfaceview");
                mWindowManager.addView(mFloatLayout, wmParams);
                mBottomLayout = (RelativeLayout) mFloatLayout.findViewById(R.id.video_player_fragment_status_float);
                mBtnLayout = (LinearLayout) mFloatLayout.findViewById(R.id.video_player_fragment_btn_float);
                mBtnLogo = (ImageView) mFloatLayout.findViewById(R.id.video_player_fragment_back_btn_float);
                mFloatStartOrPasueBtn = (ImageView) mFloatLayout.findViewById(R.id.video_player_fragment_start_or_pause_btn_float);
                mFloatSeekBar = (SeekBar) mFloatLayout.findViewById(R.id.video_player_fragment_seekbar_float);
                mFloatSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                mFloatCursor = (TextView) mFloatLayout.findViewById(R.id.video_player_fragment_cursor_float);
                mFloatDuration = (TextView) mFloatLayout.findViewById(R.id.video_player_fragment_duration_float);
                mFloatClose = (ImageView) mFloatLayout.findViewById(R.id.video_player_fragment_close_btn_float);

                floatHolder = mSurfaceView.getHolder();
                // Created once; its surfaceCreated binds the player to the float surface and
                // resumes unless the user or screen-off paused it.
                if (floatCallback == null) {
                    floatCallback = new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder surfaceHolder) {
                            try {
                                Logger.i(TAG, TAG_UI, "surfaceCreated->floatView");
                                // lp is the same object mVideoView uses, so these writes also
                                // change the inline view's params until onResume or the back
                                // button resize them; for a 1280x720 video on a 1080 px display it
                                // is 810 x 455.
                                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                                wperh = (float) (mMediaPlayer.getVideoWidth()) / mMediaPlayer.getVideoHeight();
                                lp.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
                                lp.height = (int) (lp.width / wperh);
                                Logger.i(TAG, TAG_UI, "surfaceCreated->mMediaPlayer.getVideoWidth()->{} mMediaPlayer.getVideoHeight()->{}", mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                                Logger.i(TAG, TAG_UI, "surfaceCreated->lp.width->{} wperh->{} lp.height->{}", lp.width, wperh, lp.height);
                                mSurfaceView.setLayoutParams(lp);
                                mMediaPlayer.setDisplay(surfaceHolder);
                                if (isPausedByUser || isPausedByScreenOff) {
                                    mMediaPlayer.pause();
                                    mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_play_selector);
                                    return;
                                }
                                mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_pause_selector);
                                mMediaPlayer.start();
                            } catch (Exception e) {
                                if (null != e) {
                                    e.printStackTrace();
                                    Logger.logE(TAG, TAG_UI, "surfaceCreated->Exception={}", e);
                                }
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                            Logger.i(TAG, TAG_UI, "surfaceDestroyed->floatView");
                        }
                    };
                }
                floatHolder.addCallback(floatCallback);
                mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
                    int lastX = 0;
                    int lastY = 0;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                lastX = (int) event.getRawX();
                                lastY = (int) event.getRawY();

                                break;
                            case MotionEvent.ACTION_MOVE:

                                int currentX = (int) event.getRawX();
                                int currentY = (int) event.getRawY();
                                int x = currentX - lastX;
                                int y = currentY - lastY;
                                // drag the floating window once the move exceeds a small threshold
                                if (x > 10 || x < -10 || y > 10 || y < -10) {
                                    wmParams.x += x;
                                    wmParams.y += y;
                                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                                }
                                lastX = currentX;
                                lastY = currentY;

                                break;
                            default:
                                break;
                        }
                        // Returning false lets the view's own handling go on, so the tap listener
                        // on mFloatLayout still receives clicks.
                        return false;
                    }
                });
                // Listeners are set only on the first creation; this holds because mFloatLayout
                // and its child views are inflated once and reused.
                if (floatLayoutListener == null) {
                    floatLayoutListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap toggles both bars; when they appear, handleMessage's float
                            // branch hides them again after 3000 ms.
                            mBottomLayout.setVisibility(mBottomLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                            mBtnLayout.setVisibility(mBtnLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                            if (mBottomLayout.getVisibility() == View.VISIBLE) {
                                mHandler.sendEmptyMessageDelayed(MESSAGE_VIDEO_START_GONE, 3000);
                            }
                        }
                    };
                    mFloatLayout.setOnClickListener(floatLayoutListener);
                }
                if (btnLogoListener == null) {
                    // The back button pauses, detaches the float surface callback and brings the
                    // app's MainActivity forward, then sizes the inline view for the current mode.
                    // The float window is not removed here; isFloat stays true, so onResume tears
                    // it down.
                    btnLogoListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMediaPlayer.pause();
                            floatHolder.removeCallback(floatCallback);
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                            intent.setAction("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            // Starting an activity from the application context, outside an
                            // activity, requires FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().getApplicationContext().startActivity(intent);
                            isAutoPause = true;
                            mMediaPlayer.pause();
                            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                            if (isFullScreen) {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                lp.width = sh;
                                lp.height = (int) (sh / wperh);
                            } else {
                                DisplayMetrics dm = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int widthPixels = dm.widthPixels;
                                lp.height = (int) (widthPixels / wperh);
                                lp.width = widthPixels;
                            }
                            mVideoView.setLayoutParams(lp);
                        }
                    };
                    mBtnLogo.setOnClickListener(btnLogoListener);
                }
                if (floatStartOrPauseBtnListener == null) {
                    // Play and pause for the float window; pausing records a user pause, resuming
                    // clears it and schedules the auto-hide when the bar is visible.
                    floatStartOrPauseBtnListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                isPausedByUser = true;
                                mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_play_selector);
                                if (!mMediaPlayer.isPlaying()) {
                                    mHandler.removeMessages(MESSAGE_VIDEO_START_GONE);
                                }
                            } else {
                                mMediaPlayer.start();
                                isPausedByUser = false;
                                mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_pause_selector);

                                if (mBottomLayout.getVisibility() == View.VISIBLE) {
                                    mHandler.sendEmptyMessageDelayed(MESSAGE_VIDEO_START_GONE, 3000);
                                }
                                // The progress loop stops at the end of the video, so after
                                // completion one tick is sent at once to restart it.
                                if (isComplete) {
                                    mHandler.sendEmptyMessage(MESSAGE_START_PLAY);
                                }
                            }
                        }
                    };
                    mFloatStartOrPasueBtn.setOnClickListener(floatStartOrPauseBtnListener);
                }
                // Closes the float window without leaving the app: the surface callback and window
                // are removed and the player paused as an automatic pause. isFloatClose makes
                // onResume add this fragment back on the inline holder.
                mFloatClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (floatHolder != null) {
                            floatHolder.removeCallback(floatCallback);
                        }
                        if (isFloat) {
                            mWindowManager.removeView(mFloatLayout);
                            isFloat = false;
                        }
                        isFloatClose = true;
                        mMediaPlayer.pause();
                        mStartOrPasueBtn.setSelected(false);
                        isAutoPause = true;
                    }
                });
            }
        }

    }

    /**
     * Registered only while floating; pauses a playing player when the screen turns off and marks
     * the pause, so the float surface and inline resume logic keep it paused until unlock.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMediaPlayer.isPlaying()) {
                Logger.i(TAG, TAG_UI, "screenoff receive");
                if (null != mMediaPlayer) {
                    mMediaPlayer.pause();
                    mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_play_selector);
                    isPausedByScreenOff = true;
                }
                Logger.i(TAG, TAG_UI, "paused by screenoff");
            }
        }
    }

    /**
     * ACTION_USER_PRESENT follows unlocking; only a pause caused by screen-off is resumed, so a
     * user pause survives locking and unlocking.
     */
    class ScreenUnLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPausedByScreenOff) {
                Logger.i(TAG, TAG_UI, "screenunlock receive");
                if (null != mMediaPlayer) {
                    mMediaPlayer.start();
                    mFloatStartOrPasueBtn.setImageResource(R.drawable.float_video_player_pause_selector);
                    isPausedByScreenOff = false;
                }
                Logger.i(TAG, TAG_UI, "restart by screenunlock");
            }
        }
    }
}
