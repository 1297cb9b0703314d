/*
 * Shows a result screen with an image, a message and a countdown line, plus a close button that
 * finishes the host activity. The constructor stores the first image and text for
 * initFragmentView, and setCount, setImage and setText later post updates through mHandler. The
 * fragment does not count down itself; callers pass each value.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;

@SuppressLint("ValidFragment")
public class AuthWifiResultFragment extends BaseFragment {

	@ViewInject(id = R.id.auth_wifi_result_text)
	TextView waitingText;

	@ViewInject(id = R.id.auth_wifi_result_count)
	TextView waitingCountText;

	@ViewInject(id = R.id.auth_wifi_result_image)
	ImageView waitingImage;

	@ViewInject(click = "onClick", id = R.id.id_close_btn)
	View closeBtn;

	String text;

	/**
	 * Drawable resource shown when the view is first bound.
	 */
	int resId;

	public AuthWifiResultFragment(int resId, String text) {
		this.resId = resId;
		this.text = text;
	}

	@Override
	public void initFragmentView(View view) {
		// Applies the constructor values here, once the views are bound.
		waitingText.setText(text);
		waitingImage.setImageResource(resId);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_close_btn:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.auth_wifi_result);
	}

	public void setCount(final int count) {
		mHandler.postExt(new Runnable() {

			@Override
			public void run() {
				// Appends a fixed suffix to the number; setCount(3) shows "3秒后自动跳转".
				waitingCountText.setText(count + "秒后自动跳转");

			}
		});
	}

	public void setImage(final int resId) {
		mHandler.postExt(new Runnable() {

			@Override
			public void run() {
				waitingImage.setImageResource(resId);
				// The log entry is written only after the image has been applied inside the posted
				// Runnable.
				Logger.i(TAG, "log_set", "image ok");
			}
		});
	}

	public void setText(final String text) {
		// Same posted route as setCount and setImage, and it logs once the text is set.
		mHandler.postExt(new Runnable() {

			@Override
			public void run() {
				waitingText.setText(text);
				Logger.i(TAG, "log_set", "text ok");
			}
		});
	}

}
