package com.pelneren.qkad.adview.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.adview.ADBaseView;
import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.loc.DisplayType;
import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.util.List;

/**
 * The video ad of a slot, played with MediaPlayer on the layout's SurfaceView. In order mode the
 * slot's ads play one after another and the end of the last reports onFinishShowAD; in cycle mode
 * the video starts again at its end. A video that cannot be opened or played reports onError. The
 * top bar counts down the seconds left and shows the host's message.
 */
public class AdVideoView extends ADBaseView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, View.OnClickListener {
	private static final String TAG = "adVideo";

	private SurfaceHolder mHolder;
	private View mWaitingView;
	private TextView mTimerView;
	private TextView mMessageView;
	private View mSoundBtn;
	private MediaPlayer mPlayer;
	private List<ADData> mList;
	private int mIndex;
	private boolean isPrepared;
	private boolean isPaused;
	private boolean isMute;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && isPrepared) {
				int left = (mPlayer.getDuration() - mPlayer.getCurrentPosition()) / 1000;
				mTimerView.setText(Math.max(left, 0) + "秒");
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	public AdVideoView(Context context, ADLoc loc) {
		super(context, loc, R.layout.advideo_layout);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.advideo_surfaceview);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnClickListener(this);
		mWaitingView = findViewById(R.id.advideo_play_waitting);
		mTimerView = (TextView) findViewById(R.id.advideo_play_timer);
		mMessageView = (TextView) findViewById(R.id.advideo_play_show_message);
		mSoundBtn = findViewById(R.id.advideo_sound_btn);
		mSoundBtn.setOnClickListener(this);
		findViewById(R.id.advideo_detail_btn).setOnClickListener(this);
		refreshADView();
	}

	@Override
	public void onClick(View v) {
		if (v == mSoundBtn) {
			isMute = !isMute;
			mSoundBtn.setSelected(isMute);
			if (mPlayer != null) {
				mPlayer.setVolume(isMute ? 0 : 1, isMute ? 0 : 1);
			}
		} else if (mList != null && mIndex < mList.size()) {
			clickAD(mList.get(mIndex));
		}
	}

	/**
	 * Plays the slot's ads again from the first; with none, reports that there is none.
	 */
	@Override
	public void refreshADView() {
		release();
		try {
			mList = loadADData(mLoc);
		} catch (Exception e) {
			Trace.printStackTrace(e);
			report(EVENT_ERROR);
			return;
		}
		if (mList == null) {
			report(EVENT_NOT_ADS);
			return;
		}
		mIndex = 0;
		play();
	}

	/**
	 * A local copy of the video is played when the path names one, else the file on the ad host.
	 */
	private void play() {
		ADData data = mList.get(mIndex);
		String path = data.type_extra;
		if (path == null || !new File(path).isFile()) {
			path = ProtalHelper.fillADDataUrl(String.valueOf(path));
		}
		Trace.logV(MOD, TAG, "play ad:{} loc:{} path:{}", data.adid, mLoc.shortName, path);
		mWaitingView.setVisibility(VISIBLE);
		mTimerView.setText(data.duration + "秒");
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(path);
			if (mHolder != null) {
				mPlayer.setDisplay(mHolder);
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Trace.printStackTrace(e);
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		mWaitingView.setVisibility(GONE);
		if (isMute) {
			mp.setVolume(0, 0);
		}
		addShowLog(mList.get(mIndex));
		if (!isPaused) {
			mp.start();
		}
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mLoc.displayType == DisplayType.TYPE_VIDEO_CYCLE) {
			mp.seekTo(0);
			mp.start();
			return;
		}
		release();
		if (++mIndex < mList.size()) {
			play();
		} else {
			report(EVENT_FINISH_SHOW);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Trace.logW(MOD, TAG, "play error loc:{} what:{} extra:{}", mLoc.shortName, what, extra);
		release();
		report(EVENT_ERROR);
		return true;
	}

	private void release() {
		mHandler.removeCallbacks(mTick);
		isPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void pauseADView() {
		isPaused = true;
		if (mPlayer != null && isPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public void resumeADView() {
		isPaused = false;
		if (mPlayer != null && isPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	@Override
	public void setLocShowMessage(String message) {
		mMessageView.setText(message);
	}

	@Override
	public void destroy() {
		release();
		mHolder = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
