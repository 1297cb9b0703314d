/*
 * MediaPlayer wrapper that plays one ad video and reports readiness, errors and completion to an
 * OnAdPlayerListener. Callers construct it, call prepare with an AdData to load asynchronously,
 * wait for onReady, check canPlay, then call start with the surface to draw on, and finally
 * destroy. A failure during preparation is still reported as onReady with canPlay false, and after
 * destroy the completion and error callbacks are silenced.
 */
package com.pelneren.qkmedia.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.data.AdData;

class AdMediaPlayer extends MediaPlayer implements MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
    
    final String TAG = AdMediaPlayer.class.getSimpleName();

    public AdData adData ;
	public int tag ;
	public boolean canPlay = false;
	
	public interface OnAdPlayerListener{
		void onPlayError(AdMediaPlayer player);
		void onPlayCompletion(AdMediaPlayer player);
		void onReady(AdMediaPlayer player);
	}
	
	final String comm = "log_ad_video";
	OnAdPlayerListener listener;
	
	private boolean isPrepared = false;
	
	boolean isDestroy = false;
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.d(TAG, comm, "play completion");
		if(!isDestroy && listener != null)
			listener.onPlayCompletion(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch(extra){
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            Logger.e(TAG, comm, "onError->time out");
            break;
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            Logger.e(TAG, comm, "onError->server error");
            break;
        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            Logger.e(TAG, comm, "onError->unsupport");
            break;
        case MediaPlayer.MEDIA_ERROR_IO:
            Logger.e(TAG, comm, "onError->file not exists");
            break;
		}
		
		canPlay = false;
		if(!isDestroy){
			// isPrepared tells whether the failure happened during playback or during preparation.
			if(isPrepared){
				Logger.d(TAG, comm, "play error");
				if(listener != null)
					listener.onPlayError(this);
			}else{
				Logger.d(TAG, comm, "prepare error");
				// 如果准备的时候失败了，就直接当做准备完成
				isPrepared = true;
				if(listener != null)
					listener.onReady(this);
			}
			
			
		}
		// Returning true marks the error handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	public AdMediaPlayer(OnAdPlayerListener listener, int tag){
		this.listener = listener;
		this.tag = tag;
		setOnCompletionListener(this);
		setOnErrorListener(this);
		setOnPreparedListener(this);
	}
	
	public void destroy(){
		Logger.d(TAG, comm, "destroy mediaplyer tag="+tag);
		// reset then release frees the native player; it can't be used afterwards.
		reset();
		release();
		isDestroy = true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.d(TAG, comm, "onPrepared success");
		canPlay = true;
		isPrepared = true;
		
		if(listener != null)
			listener.onReady(this);
	}

	public void prepare(AdData adData) throws Exception{
		this.adData = adData;
		setDataSource(adData.getUrl());
		setLooping(false);
		setAudioStreamType(AudioManager.STREAM_MUSIC);
		setScreenOnWhilePlaying(true);
		// setDataSource is only valid on an idle player, so prepare should be called once per
		// player; the result arrives in onPrepared or onError.
		prepareAsync();
	}
	
	@SuppressLint("Override") public void start(SurfaceHolder surfaceHolder, SurfaceView videoSurface) {
		Logger.d(TAG, comm, "mediaplyer start play");
		setDisplay(surfaceHolder);
		// Clears the view's background so it does not cover the video surface.
		videoSurface.setBackgroundColor(Color.TRANSPARENT);
		start();
	}

}
