/*
 * Plays one food video in a fragment, using a MediaPlayer that draws on a SurfaceView, with a seek
 * bar, elapsed and total time labels, a play/pause button, a status panel that hides itself, and a
 * full-screen toggle. The player is built only once the surface exists: surfaceCreated or start
 * calls initMediaPlayer, prepareAsync ends in onPrepared, and onPrepared calls start. The int
 * field state is shared by every path and decides, through mayPlay, whether a start request really
 * plays. Handler messages drive a once-a-second progress loop and hide the panel after three
 * seconds. Lifecycle, visibility, surface and phone-call events pause or resume playback, and
 * detaching logs watch time.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.FoodVideo;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.umeng.UmengLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("ValidFragment")
public class FoodPlayerFragment extends BaseFragment implements
		SurfaceHolder.Callback, OnBufferingUpdateListener,
		OnCompletionListener, OnPreparedListener, OnSeekCompleteListener,
		OnErrorListener, OnVideoSizeChangedListener, OnSeekBarChangeListener {

	MediaPlayer mediaPlayer;

	@ViewInject(id = R.id.food_player_fragment_duration)
	TextView durationView;
	@ViewInject(id = R.id.food_player_fragment_cursor)
	TextView cursorView;
	@ViewInject(click = "onClick", id = R.id.food_player_fragment_video_view)
	SurfaceView surfaceView;

	@ViewInject(click = "onClick", id = R.id.food_player_suface_root)
	RelativeLayout surfaceRoot;

	@ViewInject(id = R.id.food_player_fragment_status)
	RelativeLayout Status;
	@ViewInject(id = R.id.food_player_fragment_seekbar)
	SeekBar seekBar;
	@ViewInject(click = "onClick", id = R.id.food_player_fragment_play_error)
	TextView mErrorView;
	@ViewInject(click = "onClick", id = R.id.food_player_fragment_scale_btn)
	ImageView ScaleBtn;
	@ViewInject(click = "onClick", id = R.id.food_player_fragment_start_or_pause_btn)
	private ImageView playOrPause;
	@ViewInject(id = R.id.food_player_fragment_waitting)
	View playerWaitting;

	/**
	 * Set by the surface callbacks; while false, start and initMediaPlayer return without doing
	 * anything.
	 */
	boolean isSurfaceCreated = false;

	/**
	 * Wall-clock milliseconds taken in onCreate; saveUmengLog uses it to work out seconds watched.
	 */
	long startTime = 0;

	/**
	 * Both values are in milliseconds: duration is the seek bar maximum, and currentTime is the
	 * seek bar progress and the elapsed label.
	 */
	int duration;
	int currentTime;

	/**
	 * Player states held in state. Only AUTO_PAUSE, PREPARED and COMPLETE let mayPlay return true,
	 * so USER_PAUSE blocks the automatic resumes.
	 */
	final int PLAYER_STATE_IDLE = 0;
	final int PLAYER_STATE_PREPARE_ING = 1;
	final int PLAYER_STATE_PREPARED = 2;
	final int PLAYER_STATE_PLAYING = 3;
	final int PLAYER_STATE_AUTO_PAUSE = 4;
	final int PLAYER_STATE_USER_PAUSE = 5;
	final int PLAYER_STATE_STOP = 6;
	final int PLAYER_STATE_COMPLETE = 7;

	int state = PLAYER_STATE_IDLE;

	public boolean isFullScreen = false;

	/**
	 * Video width divided by height, set in onPrepared; viewFullScreen uses it to size the surface
	 * in full screen.
	 */
	private float percentage = 1;

	int videoWidth = 0;
	int videoHeight = 0;
	private FoodPlayerCall receiver = new FoodPlayerCall();

	/**
	 * Listens for phone state broadcasts and calls start when the call state returns to idle,
	 * unless the user had paused. isPause is never cleared, so after one broadcast that arrives
	 * during a user pause, no later idle broadcast resumes playback.
	 */
	class FoodPlayerCall extends BroadcastReceiver {
		private boolean isPause;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

				if (state == PLAYER_STATE_USER_PAUSE) {
					isPause = true;
				}
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Service.TELEPHONY_SERVICE);
				if (manager != null) {
					switch (manager.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:// 不在通话状态（挂断）
						Logger.i(TAG, "log_player",
								"FoodPlayerCall->CALL_STATE_IDLE");
						if (!isPause) {
							start();
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						Logger.i(TAG, "log_player",
								"FoodPlayerCall->CALL_STATE_RINGING");
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机，通话状态
						Logger.i(TAG, "log_player",
								"FoodPlayerCall->CALL_STATE_OFFHOOK");
						break;
					default:
						break;
					}
				}
			}
		}
	}

	private boolean isPrepared = false;
	private FoodVideo foodVideo;

	/**
	 * The width and height arguments are not stored.
	 */
	public FoodPlayerFragment(FoodVideo video, int width, int height) {
		super();
		this.foodVideo = video;
	}

	private void initMediaPlayer() {
		Logger.i(TAG, "log_player", "initMediaPlayer-> begin");
		// The player needs a surface holder for setDisplay, so without one it is built later, from
		// surfaceCreated.
		if (!isSurfaceCreated) {
			/** 当surface未创建时不初始播放器 */
			Logger.w(TAG, "log_player",
					"openVideo-> isSuraceCreate=false.return");
			return;
		}

		try {

			if (playerWaitting != null)
				playerWaitting.setVisibility(View.VISIBLE);

			// Each call creates a fresh player. onVideoSizeChanged is implemented but never
			// registered, so it does not receive size-change callbacks.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.reset();
			String urlPath = RequestHelper.transformAbsoluteUrl(foodVideo.getUrl(), true);
			mediaPlayer.setDataSource(getActivity(), Uri.parse(urlPath));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			// PREPARE_ING is set before prepareAsync so that onPrepared knows to start playback by
			// itself.
			state = PLAYER_STATE_PREPARE_ING;
			mediaPlayer.prepareAsync();
			Logger.i(TAG, "log_player", "initMediaPlayer-> preparing");
		} catch (Exception e) {
			// On failure the button shows paused, the error text is shown (a click on it calls
			// start again), and the waiting spinner is hidden.
			Logger.e(TAG, "log_player", "initMediaPlayer->IOException:e={}",
					e == null ? "Null" : e.getStackTrace());
			swithPlayAndPauseBtn(false);
			if (mErrorView != null) {
				mErrorView.setText(getString(R.string.str_video_play_error));
				mErrorView.setVisibility(View.VISIBLE);
			}
			if (playerWaitting != null)
				playerWaitting.setVisibility(View.GONE);
			if (e != null)
				e.printStackTrace();
		}
	}

	private void start() {
		Logger.i(TAG, "log_player", "start->begin");
		try {
			if (!isSurfaceCreated) {
				Logger.w(TAG, "log_player",
						"start->isSurfaceCreated =fasel return.");
				return;
			}
			// With no player, start only builds one and returns. Playback then starts when
			// onPrepared calls start again.
			if (mediaPlayer == null && getUserVisibleHint()) {
				initMediaPlayer();
				return;
			}

			// Once a player exists, mayPlay is the only gate, so state decides whether this call
			// plays.
			if (mayPlay()) {
				if (playerWaitting != null)
					playerWaitting.setVisibility(View.GONE);

				if (mErrorView != null) {
					mErrorView.setVisibility(View.GONE);
				}

				swithPlayAndPauseBtn(true);
				// The duration is read on each start, and the seek bar maximum is reset to it,
				// because a new player may have been built since the last call.
				duration = mediaPlayer.getDuration();
				Logger.i(TAG, "log_player", "duration={}", duration);
				initSeekBar();
				setDurationTime();
				state = PLAYER_STATE_PLAYING;
				Logger.i(TAG, "log_player",
						"start->befor start isSurfaceCreated={} ",
						isSurfaceCreated);
				// Binding the display again covers a surface that was destroyed and created again
				// while paused.
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.start();
				// Starts the self-repeating progress refresh and schedules the panel to hide after
				// 3000 ms.
				mHandler.sendEmptyMessage(handle_food_refresh_current_time);

				mHandler.sendEmptyMessageDelayed(handle_food_invisible_panel,
						3 * 1000);

				// initSeekBar disables the bar, so it is enabled only here, after the player
				// starts.
				seekBar.setEnabled(true);
				isPrepared = true;
			}
		} catch (Exception e) {
			Logger.e(TAG, "log_player", "start->exception={}",
					e == null ? "Null" : e.getStackTrace());
			release();
			if (e != null)
				e.printStackTrace();
		}
	}

	private void pause() {
		Logger.i(TAG, "log_player", "pause->begin");
		try {

			// Only a player that is playing is paused. The AUTO_PAUSE state set here lets a later
			// start call resume it, and exchagePauseAndStart changes it to USER_PAUSE when the
			// user pressed the button.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				swithPlayAndPauseBtn(false);
				state = PLAYER_STATE_AUTO_PAUSE;

				// Stops the progress loop so that the position stays frozen while paused.
				mHandler.removeMessages(R.id.handle_food_refresh_current_time);
			}
		} catch (Exception e) {
			Logger.e(TAG, "log_player", "exception={}", e.getMessage());
			e.printStackTrace();
		}

	}

	private boolean mayPlay() {
		// 0.D初始失败!
		boolean isPlayerNull = mediaPlayer != null;
		// 1.D此时已开始播放
		boolean isPlaying = isPlayerNull ? mediaPlayer.isPlaying() : false;
		// 2.D是否曾经播放过，根据状态判断
		boolean isStateOk = false;
		// IDLE, USER_PAUSE and STOP match no branch and stay false. For example, after onPause the
		// state AUTO_PAUSE gives true, while after a user pause the state USER_PAUSE gives false.
		if (state == PLAYER_STATE_PREPARE_ING) {
			isStateOk = false;
		} else if (state == PLAYER_STATE_AUTO_PAUSE) {
			isStateOk = true;
		} else if (state == PLAYER_STATE_PLAYING) {
			isStateOk = false;
		} else if (state == PLAYER_STATE_PREPARED) {
			isStateOk = true;
		} else if (state == PLAYER_STATE_COMPLETE) {
			isStateOk = true;
		}

		// 3.D是否可见
		boolean isVisible = getUserVisibleHint();

		boolean mayPlay = (isPlayerNull && !isPlaying && isStateOk && isVisible);

		Logger.i(TAG, "log_player",
				"mayPlay->mayPlay={},isPlayerNull={},isPlaying={},isStateOk={},isVisible={}",
				mayPlay, isPlayerNull, isPlaying, isStateOk, isVisible);

		Logger.i(TAG, "log_player", "mayPlay->state={}", state);

		return mayPlay;
	}

	public void viewFullScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Reads isFullScreen as it stands; gotoFullScreen flips that flag only after it requests
		// the orientation change.
		if (isFullScreen == true) {

			ScaleBtn.setSelected(true);

			ViewGroup.LayoutParams params1 = surfaceRoot.getLayoutParams();
			params1.width = metrics.widthPixels;
			params1.height = metrics.heightPixels;
			surfaceRoot.setLayoutParams(params1);

			ViewGroup.LayoutParams params2 = surfaceView.getLayoutParams();
			if (isPrepared) {
				// Fills the screen height and keeps the aspect ratio. For example, a 1280x720
				// video has a ratio of about 1.778, so on a display 1080 pixels high the width is
				// 1920.
				params2.width = (int) (params1.height * percentage);
				params2.height = params1.height;
			} else {
				params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			surfaceView.setLayoutParams(params2);
			Logger.i(
					TAG,
					"log_player",
					"viewFullScreen->gotofull width={},height={},percentage={}",
					params2.width, params2.height, percentage);
		} else {

			ScaleBtn.setSelected(false);

			ViewGroup.LayoutParams params2 = surfaceView.getLayoutParams();
			// Leaving full screen goes back to the video's own pixel size, as onPrepared sets it.
			params2.width = videoWidth;
			params2.height = videoHeight;
			surfaceView.setLayoutParams(params2);
			Logger.i(TAG, "log_player",
					"viewFullScreen->close full width={},height={}",
					params2.width, params2.height);
		}
	}

	static final int handle_food_refresh_current_time = R.id.handle_food_refresh_current_time;
	static final int handle_food_invisible_panel = R.id.handle_food_invisible_panel;

	private void showVideoStasus(boolean isShow) {
		if (Status != null) {
			Status.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {

		// refreshPlayProgress posts this message to itself again, so the loop runs until pause,
		// onCompletion, release or onStartTrackingTouch removes it.
		case handle_food_refresh_current_time:
			refreshPlayProgress();
			break;
		case handle_food_invisible_panel:
			// The panel is hidden only if it is actually on screen.
			if (Status.isShown()) {
				showVideoStasus(false);
			}
			break;
		default:
			break;
		}
	}

	private void refreshPlayTime() {
		// A negative position is shown as zero.
		if (currentTime < 0)
			currentTime = 0;
		int miliseconds = currentTime;

		// Formats a millisecond count in GMT so that it reads as elapsed time and not as a local
		// clock. For example, 75000 becomes 00:01:15. HH is the hour of the day, so 24 hours or
		// more wraps around to 00.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String hms = sdf.format(miliseconds);

		cursorView.setText(hms);
	}

	public void onClick(View view) {
		switch (view.getId()) {	

		// Toggles the panel. When the panel is shown, a hide is queued without removing earlier
		// queued hides.
		case R.id.food_player_suface_root:
			Status.setVisibility(Status.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			if (Status.getVisibility() == View.VISIBLE) {
				mHandler.sendEmptyMessageDelayed(handle_food_invisible_panel,
						3 * 1000);
			}
			break;
		case R.id.food_player_fragment_video_view:
			Status.setVisibility(Status.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			// Here the hide timer restarts only during playback, so the panel stays up while the
			// video is paused.
			if (Status.getVisibility() == View.VISIBLE && mediaPlayer != null && mediaPlayer.isPlaying()) {
				mHandler.removeMessages(handle_food_invisible_panel);
				mHandler.sendEmptyMessageDelayed(handle_food_invisible_panel, 3 * 1000);
			}
			break;
		case R.id.food_player_fragment_play_error:
			if (mErrorView != null) {
				mErrorView.setVisibility(View.GONE);
			}
			// After onError has released the player, start builds a new one if the fragment is
			// visible.
			start();
			break;
		case R.id.food_player_fragment_start_or_pause_btn:
			exchagePauseAndStart();
			break;
		case R.id.food_player_fragment_scale_btn:
			gotoFullScreen();
			break;
		default:
			break;
		}

	}

	/**
	 * The maximum is in milliseconds, so the player positions can be used directly as progress
	 * values.
	 */
	private void initSeekBar() {
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(duration);
	}

	private void refreshPlayProgress() {
		// Throws if the player is null; an exception inside this handler is not caught here.
		currentTime = mediaPlayer.getCurrentPosition();
		refreshSeekBarProgress();
		refreshPlayTime();
		// Reschedules itself every second, which forms the refresh loop.
		mHandler.sendEmptyMessageDelayed(handle_food_refresh_current_time, 1000);
	}

	private void refreshSeekBarProgress() {
		seekBar.setProgress(currentTime);
	}

	private void setDurationTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String hms = sdf.format(duration);
		durationView.setText(hms);
	}

	private void swithPlayAndPauseBtn(boolean isplaying) {
		playOrPause.setSelected(isplaying);
	}

	public void exchagePauseAndStart() {
		// Pausing leaves AUTO_PAUSE, which is changed to USER_PAUSE so that onResume, visibility
		// changes and the phone receiver will not resume playback. Removing the pending hide keeps
		// the controls visible while paused.
		if (state == PLAYER_STATE_PLAYING) {
			pause();
			if (state == PLAYER_STATE_AUTO_PAUSE)
				state = PLAYER_STATE_USER_PAUSE;
			if (state == PLAYER_STATE_USER_PAUSE)
				mHandler.removeMessages(handle_food_invisible_panel);
		} else if (state != PLAYER_STATE_PREPARE_ING) {
			state = PLAYER_STATE_AUTO_PAUSE;
			swithPlayAndPauseBtn(true);
			start();
		}
	}

	public void gotoFullScreen() {
		if (surfaceView != null) {
			// Only the window flags and orientation change here; viewFullScreen resizes the views.
			if (isFullScreen == true) {
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getActivity()
						.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				getActivity()
						.getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			isFullScreen = !isFullScreen;
		}
	}

	@Override
	public void initFragmentView(View parent) {
		seekBar.setEnabled(false);
		surfaceView.setVisibility(View.VISIBLE);
		surfaceView.getHolder().addCallback(this);
		// Push buffers are set only on API levels below 11.
		if (Build.VERSION.SDK_INT < 11) {
			surfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.requestFocus();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Sets the buffering percentage as the secondary progress.
		seekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.i(TAG, "log_player", "onCompletion->");
		swithPlayAndPauseBtn(false);
		mHandler.removeMessages(handle_food_refresh_current_time);
		// COMPLETE lets mayPlay accept a later start, which replays the video.
		state = PLAYER_STATE_COMPLETE;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// release frees the player and sets IDLE. The AUTO_PAUSE set below then replaces IDLE, so
		// a retry from the error view passes the state check.
		release();
		swithPlayAndPauseBtn(false);
		seekBar.setEnabled(false);
		state = PLAYER_STATE_AUTO_PAUSE;
		if (mErrorView != null) {
			mErrorView.setText(getString(R.string.str_video_play_error));
			mErrorView.setVisibility(View.VISIBLE);
		}
		if (playerWaitting != null)
			playerWaitting.setVisibility(View.GONE);

		// Switches on extra only to log the kind of failure; nothing else depends on it.
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			/** IO错误 */
			Logger.logE(TAG, "log_player", "onError->file not exists");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			/** 超时 */
			Logger.logE(TAG, "log_player", "onError->time out");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			/** 不支持 */
			Logger.logE(TAG, "log_player", "onError->unsupport");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			/** 媒体server错误 */
			Logger.logE(TAG, "log_player", "onError->server error");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			/** 未知错误 */
			break;
		default:
			break;
		}

		// Returns false, meaning the error is not reported as handled.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.i(TAG, "log_player", "onPrepared->begin");
		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			// Computes the aspect ratio in double arithmetic before narrowing it to float. A zero
			// video height gives a ratio that is not finite.
			percentage = (float) (1.0 * videoWidth / videoHeight);
			if (isFullScreen) {
				viewFullScreen();
			} else {
				ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
				params.width = videoWidth;
				params.height = videoHeight;
				surfaceView.setLayoutParams(params);
			}
			surfaceView.setVisibility(View.VISIBLE);
			Logger.i(TAG, "log_player",
					"onPrepared->videoWidth={},height={}", videoWidth,
					videoHeight);
		}
		// If the player was released or its state changed while preparing, it is only marked
		// PREPARED, and a later start call plays it.
		if (state != PLAYER_STATE_PREPARE_ING) {
			Logger.i(TAG, "log_player",
					"onPrepared->state is not preparing resturn.");
			state = PLAYER_STATE_PREPARED;
			return;
		}
		state = PLAYER_STATE_PREPARED;
		try {
			if (playerWaitting != null) {
				playerWaitting.setVisibility(View.GONE);
				playOrPause.setVisibility(View.VISIBLE);
				// Colour 0 is transparent, so clearing the background lets the video frame show
				// through.
				surfaceView.setBackgroundColor(0);
			}
			start();
		} catch (Exception e) {
			Logger.logE(TAG, "log_player", "onPrepared->exception:e={}",
					e == null ? "Null" : e.getStackTrace());
			if (e != null)
				e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_player_fragment);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		getActivity().registerReceiver(
				receiver,
				new IntentFilter(
						TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first so that no phone broadcast can call start during
		// teardown.
		getActivity().unregisterReceiver(receiver);
		if (surfaceView != null && surfaceView.getHolder() != null) {
			surfaceView.getHolder().removeCallback(this);
		}
		release();
		super.onDestroy();
	}

	@Override
	public void onDetach() {

		saveUmengLog();
		super.onDetach();
	}
	
	public void saveUmengLog() {
		try {
			// Seconds are measured from onCreate. For example, a startTime of 10000 and an end
			// time of 95500 give 85. The position is also sent in seconds, so a currentTime of
			// 61500 becomes "61".
			if (startTime > 0) {
				long endTime = System.currentTimeMillis();
				int duraction = (int) ((endTime - startTime) / 1000);
				UmengLog.playFoodVideo("" + foodVideo.getId(), foodVideo.getTitle(), duraction, "" + (currentTime / 1000));
			}
		} catch (Exception e) {
			Logger.e(TAG, "log_player", "saveUmengLog->error");
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "log_player", "onPause->trigger pause");
		// Leaves AUTO_PAUSE, which lets onResume resume playback unless the user had paused.
		pause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Updates the label while the user drags. The player seeks only when the drag ends.
		currentTime = progress;
		refreshPlayTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "log_player", "resume->begin");
		// Resumes only when the fragment is marked visible to the user.
		if (getUserVisibleHint()) {
			start();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Restarts the refresh loop that onStartTrackingTouch stopped.
		mHandler.sendEmptyMessage(handle_food_refresh_current_time);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Logger.i(TAG, "log_player", "onStartTrackingTouch");
		// Stops the loop so that its position updates do not pull the thumb away during a drag.
		mHandler.removeMessages(R.id.handle_food_refresh_current_time);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Logger.i(TAG, "log_player",
				"onStopTrackingTouch->mediaPlayer.seekTo({})",
				seekBar.getProgress());
		// The progress is in milliseconds, so it can be passed straight to seekTo.
		mediaPlayer.seekTo(seekBar.getProgress());
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	/**
	 * Stops the progress loop, marks the state as IDLE and frees the native player. The fragment
	 * stays attached to the surface holder until onDestroy, so surface callbacks still reach it.
	 */
	public void release() {
		Logger.i(TAG, "log_player", " begin");
		mHandler.removeMessages(handle_food_refresh_current_time);
		state = PLAYER_STATE_IDLE;
		try {
			if (mediaPlayer != null) {
				Logger.i(TAG, "log_player", "reset start");
				mediaPlayer.reset();
				Logger.i(TAG, "log_player", "release start");
				mediaPlayer.release();
				Logger.i(TAG, "log_player", "release end");
				// Clearing the field lets start and surfaceCreated build a new player later.
				mediaPlayer = null;
			}
		} catch (Exception e) {
			Logger.logE(TAG, "log_player", "release-> exception={}",
					e == null ? "Null" : e.getStackTrace());
			if (e != null)
				e.printStackTrace();
		}
		Logger.i(TAG, "log_player", " end");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The super call comes first so that getUserVisibleHint inside start and mayPlay sees the
		// new value.
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			Logger.i(TAG, "log_player", "setUserVisibleHint->trigger pause");
			pause();
		} else {
			start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.i(TAG, "log_player",
				"surfaceChanged->width={},height={}", width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.d(TAG, "log_player", "");
		isSurfaceCreated = true;
		// A player that already exists is bound to the new holder and resumed; otherwise one is
		// built now that a surface exists.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setDisplay(holder);
				mediaPlayer.setScreenOnWhilePlaying(true);
				surfaceView.setBackgroundColor(0);
				start();
			} catch (Exception e) {
				Logger.logE(TAG, "log_player",
						"surfaceCreated->exception e={}",
						e == null ? "Null" : e.getStackTrace());
				e.printStackTrace();
			}
		} else
			initMediaPlayer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag first makes start and initMediaPlayer return without effect until a
		// new surface exists.
		isSurfaceCreated = false;
		pause();
		Logger.i(TAG, "log_player", "");
	}

}
