package com.pelneren.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.activity.LoginActivity;
import com.pelneren.xunwei.view.FontTextView;

/**
 * Base activity of the food screens: the action bar shows the titlebar_head title bar, with a
 * title, a left button or text and a right button or text. Clicks on those go to the
 * onClick... hooks.
 */
public class BaseActivity extends CustomActionBarActivity {
	protected ImageView backBtn;
	protected ImageView rightBtn;
	protected TextView leftText;
	protected TextView rightText;

	@Override
	protected int getCustomTitleBar() {
		return R.layout.titlebar_head;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (actionBar != null) {
			View titleBar = actionBar.getCustomView();
			actionBarTitle = (FontTextView) titleBar.findViewById(R.id.titlebar_title);
			backBtn = (ImageView) titleBar.findViewById(R.id.actionbar_back);
			rightBtn = (ImageView) titleBar.findViewById(R.id.titlebar_right_btn);
			leftText = (TextView) titleBar.findViewById(R.id.titlebar_left_text);
			rightText = (TextView) titleBar.findViewById(R.id.titlebar_right_text);
			backBtn.setOnClickListener(titleBarListener);
			rightBtn.setOnClickListener(titleBarListener);
			leftText.setOnClickListener(titleBarListener);
			rightText.setOnClickListener(titleBarListener);
		}
	}

	private final View.OnClickListener titleBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				onClickLeftBtn(v);
			} else if (v == rightBtn) {
				onClikRightBtn(v);
			} else if (v == leftText) {
				onClikLeftText(v);
			} else if (v == rightText) {
				onClikRightText(v);
			}
		}
	};

	/** Shows the left button with this image, in place of the left text. */
	protected void setLeftBtn(int resId) {
		backBtn.setImageResource(resId);
		backBtn.setVisibility(View.VISIBLE);
		leftText.setVisibility(View.GONE);
	}

	/** Shows the right button with this image, in place of the right text. */
	protected void setRightBtn(int resId) {
		rightBtn.setImageResource(resId);
		rightBtn.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
	}

	/** Shows the left text in place of the left button. */
	protected void setLeftText(String text) {
		leftText.setText(text);
		leftText.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.GONE);
	}

	/** Shows the right text in place of the right button. */
	protected void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}

	/** The left button goes back by default. */
	protected void onClickLeftBtn(View view) {
		onBackPressed();
	}

	protected void onClikRightBtn(View view) {
	}

	protected void onClikLeftText(View view) {
	}

	protected void onClikRightText(View view) {
	}

	/**
	 * False for a new (not logged in) user; with authLogin true the login screen is opened then.
	 */
	protected boolean hasUser(boolean authLogin) {
		boolean userExist = true;
		if (MyApplication.getInstance().isNewUser()) {
			if (authLogin) {
				toLogin();
			}
			userExist = false;
		}
		return userExist;
	}

	protected void toLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	protected long getUid() {
		return MyApplication.getInstance().getUid();
	}
}
