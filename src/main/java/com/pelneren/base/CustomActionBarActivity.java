/*
 * Base activity that installs a custom action bar view, wires its back button, registers with the
 * default EventBus and the image loader, and logs each lifecycle step through Logger. Subclasses
 * choose the title bar layout by overriding getCustomTitleBar and set its text with setTitle. At
 * most one loading dialog is held at a time, and it is closed on destroy. The static isUserLeave
 * flag links onUserLeaveHint, which sends command 3 to HappyBusService with the notification extra
 * true, to the next onResume of any subclass, which sends the same command with false. HTTP
 * failures go through handleHttpException to three overridable hooks.
 */
package com.pelneren.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.pelneren.base.constant.Logmod;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.activity.LoginActivity;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.GloablDialog;
import com.pelneren.xunwei.view.LoadingDialogOne;
import com.pelneren.xunwei.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;

public class CustomActionBarActivity extends ActionBarActivity {

	protected String TAG = getClass().getSimpleName();
	protected ActionBar actionBar;
	protected FontTextView actionBarTitle;
	private LoadingDialogOne mProgressDlg = null;
    /**
     * Static, so every subclass instance shares it: the activity the user leaves sets it, and
     * whichever activity resumes next consumes it.
     */
    public static boolean isUserLeave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "time={} taskId->{}",
				UtilHelper.currentTimeString(), getTaskId());
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Subclasses return a layout id here; 0 selects actionbar_layout_one.
			int titleBar = getCustomTitleBar();
			if (titleBar != 0)
				actionBar.setCustomView(titleBar);
			else {
				actionBar.setCustomView(R.layout.actionbar_layout_one);
			}
			actionBar.setDisplayShowCustomEnabled(true);
			// Any layout used must contain actionbar_back, or findViewById returns null and this
			// line throws a NullPointerException.
			actionBar.getCustomView().findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
			// Unlike actionbar_back, a missing titlebar_title only leaves this field null, which
			// the setTitle overrides tolerate.
			actionBarTitle = (FontTextView) actionBar.getCustomView()
					.findViewById(R.id.titlebar_title);
		}
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		ImageLoaderHelpers.initImageLoader(this);
	}

	protected int getCustomTitleBar() {
		return 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "");
		MobclickAgent.onResume(this);
		// Clearing the flag afterwards means the service gets the false command once per leave,
		// not on every resume.
		if (isUserLeave) {
			Intent intentFloating = new Intent(this, HappyBusService.class);
			intentFloating.putExtra("cmd", 3);
			intentFloating.putExtra("isShowNetNotification", false);
			startService(intentFloating);
			isUserLeave = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "");
	}

	@Override
	protected void onDestroy() {
		Logger.v(TAG, Logmod.LIFE_LIFECYCLE, "");
		// Paired with register in onCreate; without it the bus keeps a reference to the destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		// Dismissing before super.onDestroy stops the dialog from outliving its window.
		closeProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionbar_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		// actionBarTitle is null when the title bar layout has no titlebar_title view, so these
		// overrides then do nothing unless a subclass sets it.
		if (actionBarTitle != null) {
			actionBarTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int resId) {
		if (actionBarTitle != null) {
			actionBarTitle.setText(getText(resId));
		}
	}

	public void showProgressDialog(String content) {
		// Any dialog already showing is dismissed first, so a second call replaces the first
		// dialog rather than stacking on it.
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
		mProgressDlg = new LoadingDialogOne(this, content);
		mProgressDlg.show();
	}

	public void showProgressDialog(String content, boolean isCancel, DialogInterface.OnCancelListener l) {
		closeProgressDialog();
		mProgressDlg = new LoadingDialogOne(this, content, isCancel, l);
		mProgressDlg.show();
	}

	/**
	 * When no dialog is open this does nothing, so calling it twice or from onDestroy is harmless.
	 */
	public void closeProgressDialog() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	protected void showToast(String text, MyToast.ToastType type) {
		MyToast.getToast(this, text, type);
	}
	
	protected void handleHttpException(HttpException exception){
		// handleException picks the callback that matches the exception's kind, and each override
		// forwards it to the activity hook of the same name.
		new HttpExceptionHandler() {		
			@Override
			protected void onClientException(HttpClientException e, ClientException type) {
				CustomActionBarActivity.this.onClientException(e, type);
				switch (e.getExceptionType()) {			
				default:
					break;
				}
			}
			
			@Override
			protected void onNetException(HttpNetException e, NetException type) {
				CustomActionBarActivity.this.onNetException(e, type);
				switch (e.getExceptionType()) {
				default:
					break;
				}				
			}
			
			@Override
			protected void onServerException(HttpServerException e, ServerException type, HttpStatus status) {
				CustomActionBarActivity.this.onServerException(e, type, status);
				switch (e.getExceptionType()) {
				default:
					break;
				}
			}
		}.handleException(exception);
	}
	
	/**
	 * Empty by default; subclasses override the hooks they need.
	 */
	protected void onClientException(HttpClientException e, ClientException type) {		
		
	}
	
	protected void onNetException(HttpNetException e, NetException type) {
		
	}
	
	protected void onServerException(HttpServerException e, ServerException type ,HttpStatus status) {
		
	}

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
	    // An empty Object is posted only so that subscribers of the "renewal" tag run; its content
	    // carries nothing.
	    EventBus.getDefault().post(new Object(), "renewal");
        isUserLeave = true;
        Intent intentFloating = new Intent(this, HappyBusService.class);
        intentFloating.putExtra("cmd", 3);
        intentFloating.putExtra("isShowNetNotification", true);
        startService(intentFloating);
    }


    /**
     * The user is removed before the dialog appears, so they are logged out whichever button they
     * pick.
     */
    protected void handleTokenError() {
		final String content = "\u4eb2, \u60a8\u7684\u767b\u5f55\u4fe1\u606f\u5df2\u8fc7\u671f\u4e86\u54e6";
		final String left = "\u91cd\u65b0\u767b\u5f55";
		final String right = "\u53d6\u6d88";
		MyApplication.getInstance().removeUser();
		// The title is passed as empty; only the first button's listener starts LoginActivity, and
		// the second gets null.
		GloablDialog.showStandardDialog(this, "", content, left, right,
				new GloablDialog.OnOkListner() {
					@Override
					public void onClick() {
						Intent intent = new Intent(
								CustomActionBarActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}, null);
	}
}
