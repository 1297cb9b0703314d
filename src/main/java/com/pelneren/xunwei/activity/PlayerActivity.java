package com.pelneren.xunwei.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.umeng.Umenglog;

/**
 * 
 * @desc：介绍视频页面
 * Plays the intro video full screen and closes when it ends, fails or the user goes back. A
 * video played to the end is recorded in MyPreference's IsPlayDesVideo.
 */
@ContentView(R.layout.activity_player)
public class PlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Path of the intro video on the resource host (XW_RES_HOST); a missing file ends in onError.
     */
    public static final String DES_VIDEO = "/video/des.mp4";

    @ViewInject(R.id.activity_player_video)
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.hide();
        }
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(ClientManager.getInstance().getResHost() + DES_VIDEO));
        videoView.start();
        Umenglog.playLoadingVideo();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MyPreference.saveIsPlayDesVideo(this, true);
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.w(TAG, "player", "ERROR ! what={}, extra={}", what, extra);
        finish();
        return true;
    }
}
