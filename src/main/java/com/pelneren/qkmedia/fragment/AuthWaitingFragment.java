/*
 * Shows a waiting message and a close button that finishes the host activity; the text comes from
 * the constructor and can be replaced later through setText.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

@SuppressLint("ValidFragment")
public class AuthWaitingFragment extends BaseFragment {

	@ViewInject(id = R.id.auth_waiting_text)
	TextView waitText;

	/**
	 * Kept here because the views are bound only when initFragmentView runs.
	 */
	String text;

	@ViewInject(click = "onClick", id = R.id.id_close_btn)
	View closeBtn;

	@ViewInject(id = R.id.id_auth_loading)
	View loadingView;

	public AuthWaitingFragment(String text) {
		this.text = text;
	}

	@Override
	public void initFragmentView(View view) {
		waitText.setText(text);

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
		this.setContentView(R.layout.auth_waiting);
	}

	public void setText(final String text) {
		// Routes the change through mHandler instead of setting the view directly, as the
		// background callbacks in AuthLoginFragment do.
		mHandler.postExt(new Runnable() {

			@Override
			public void run() {
				waitText.setText(text);
			}
		});
	}
}
