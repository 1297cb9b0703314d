/*
 * Hosts an AppInfoFragment for one app passed in the launch Intent, fading in on open and out on
 * close. processExtraData reads the app, task description and flags, then refreshes the app's
 * status through AppManager. addFragment builds the fragment from those fields. Tapping the root
 * view or pressing back finishes the screen.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.fragment.AppInfoFragment;
import com.pelneren.qkmedia.system.AppManager;

public class AppInfoActivity extends BaseFragmentActivity {
	private static final String TAG = AppInfoActivity.class.getSimpleName();
	public static final String APP_TAG = "app_tag";
	public static final String APP_TASK_DES = "app_task_des";
	public static final String IS_TASK = "is_task";
	public static final String START_FROM_NOTIFY = "start_from";
	@ViewInject(id = R.id.root_view)
	LinearLayout mRoot;
	
	App mApp = null;
	boolean mIsTask;
	AppInfoFragment mFm;
	String mTaskDes;
	boolean isFromNotify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null keeps the framework from restoring saved fragments, and a recreated
		// instance finishes at once instead of rebuilding its view.
		super.onCreate(null);
		if(savedInstanceState != null)
			finish();
		else{
			setContentView(R.layout.app_info_layout);
			overridePendingTransition(R.anim.appinfo_fade_in, R.anim.hold);
			processExtraData();
			initAppInfoView();
		}
	}

	private void initAppInfoView() {
		addFragment();

		mRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold,
						R.anim.appinfo_fade_out);
			}
		});
	}

	private void addFragment() {
		mFm = AppInfoFragment.newInstance(mApp, mTaskDes,
				mIsTask);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.root_view, mFm, "AppInfoFragment");
		ft.addToBackStack(null);
		// Lets the commit go through even after state has been saved, at the cost of losing it if
		// the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here so the fade-out animation plays. The back stack entry added in
		// addFragment is not popped by this key.
		case KeyEvent.KEYCODE_BACK: {
			finish();
			overridePendingTransition(R.anim.hold,
					R.anim.appinfo_fade_out);
			return true;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void processExtraData() {
		Intent intent = getIntent();
		if (intent != null) {
			mApp = (App) intent.getParcelableExtra(APP_TAG);
			mTaskDes = intent.getStringExtra(APP_TASK_DES);
			isFromNotify = intent.getBooleanExtra(START_FROM_NOTIFY, false);
			mApp = AppManager.getInstance().setAppStatus(mApp);
			mIsTask = intent.getBooleanExtra(IS_TASK, false);
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the new Intent for processExtraData. The fragment already shown
		// is not rebuilt with the new values.
		setIntent(intent);
		processExtraData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
