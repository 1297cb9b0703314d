/*
 * Shows a video's title and description, taken from the Video given to the constructor. On newer
 * platforms it also switches the separation line to a software layer.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Video;

@SuppressLint("ValidFragment")
public class VideoInfoDescrptionFragment extends BaseFragment {
	@ViewInject(id = R.id.video_info_description)
	TextView mVideoDes;
	@ViewInject(id = R.id.video_info_title)
	TextView mVideoTitle;
	@ViewInject(id = R.id.separation_line)
	TextView mSeparationLine;
	Video mVideo;	// 视频信息
	public VideoInfoDescrptionFragment(Video video) {
		mVideo = video;	
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	@SuppressLint("NewApi")
	public void initFragmentView(View decorView) {
		// With no video, the two text views keep whatever text the layout gives them.
		if(mVideo != null )
		{
			mVideoDes.setText(mVideo.des);
			mVideoTitle.setText(mVideo.name);
		}
		// setLayerType exists only from API level 11, so older devices skip it.
		if(Build.VERSION.SDK_INT >= 11 ){
			mSeparationLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_info_description);
	}
}
