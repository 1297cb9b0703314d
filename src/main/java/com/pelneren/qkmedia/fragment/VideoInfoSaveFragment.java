/*
 * Shows the video_info_save layout in onCreate; it handles no messages and sets up no views of its
 * own.
 */
package com.pelneren.qkmedia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelneren.base.BaseFragment;
import com.pelneren.qkmedia.R;

public class VideoInfoSaveFragment extends BaseFragment {

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void initFragmentView(View decorView) {
		
	}
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_info_save);
	}
}
