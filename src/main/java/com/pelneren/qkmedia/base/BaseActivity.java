/*
 * Base for the app's activities. It logs each lifecycle step, sets up the image loader on create,
 * and injects views marked with ViewInject after every setContentView. On destroy it nulls those
 * view fields again. Pause and resume are reported to analytics. Leaving and returning to the app
 * send command 3 to HappyBusService through a static flag shared by all subclasses. TaskHandler
 * delivers messages to handleMessage, and at most one progress dialog is kept at a time.
 */
package com.pelneren.qkmedia.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.base.ViewInject;
import com.pelneren.base.ViewInjector;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.util.ImageHelper;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends Activity implements MessageProcessor {
	/**
	 * Static and shared by all subclasses: set in onUserLeaveHint and cleared by the next onResume
	 * of any BaseActivity.
	 */
	public static boolean isUserLeave = false;
	/**
	 * Uses the runtime class name, so each subclass logs under its own tag.
	 */
	protected String TAG = this.getClass().getSimpleName();
	// 消息处理
	protected TaskHandler mHandler = new TaskHandler(this);
	private Dialog mProgressDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logV(TAG, "log_lifecycle_time", "onCreate ->time={} taskId->{}", UtilHelper.currentTimeString(),
				getTaskId());

		ImageHelper.initImageLoader(this);

	}

	@Override
	public void setContentView(int layoutResID) {

		super.setContentView(layoutResID);
		// Injection runs after the content is set and searches the whole decor view, so ids
		// anywhere in the window can be found.
		ViewInjector.inject(this, getWindow().getDecorView());

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		ViewInjector.inject(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ViewInjector.inject(this, getWindow().getDecorView());
	}

	// 释放Field
	private void releaseView() {
		// getDeclaredFields sees only the runtime class's own fields, so annotated fields in
		// superclasses are not nulled. A field that fails to clear is printed and skipped.
		Field[] fields = this.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					try {
						field.setAccessible(true);
						field.set(this, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		Logger.logV(TAG, "log_lifecycle_time", "onDestroy ->time={}", UtilHelper.currentTimeString());

		// A dialog still showing is dismissed before the activity goes away.
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		mProgressDlg = null;

		mHandler.close();
		releaseView();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Logger.logV(TAG, "log_lifecycle_time", "onPause ->time={}", UtilHelper.currentTimeString());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logV(TAG, "log_lifecycle_time", "onResume ->time={}", UtilHelper.currentTimeString());
		MobclickAgent.onResume(this);
		super.onResume();

		// Runs only on the first resume after the user left the app; it sends the flag false, then
		// clears the leave mark.
		if (isUserLeave) {
			Intent intentFloating = new Intent(BaseActivity.this, HappyBusService.class);
			intentFloating.putExtra("cmd", 3);
			intentFloating.putExtra("isShowNetNotification", false);
			startService(intentFloating);
			isUserLeave = false;
		}
	}

	/**
	 * Marks that the user left and sends command 3 with the flag true to HappyBusService.
	 */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		isUserLeave = true;
		Intent intentFloating = new Intent(BaseActivity.this, HappyBusService.class);
		intentFloating.putExtra("cmd", 3);
		intentFloating.putExtra("isShowNetNotification", true);
		startService(intentFloating);
	}

	/**
	 * @see MessageProcessor#handleMessage(Message)
	 */
	public void handleMessage(Message msg) {
	}

	protected void onStop() {
		super.onStop();
		// Pending action logs are submitted each time an activity stops.
		ActionLog.getInstance().submit();
	}

	@Override
	public void startActivity(Intent intent) {
		// With this flag, onUserLeaveHint is not called when the app opens its own screens, so
		// in-app navigation does not count as leaving.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent);
	}

	/**
	 * Any current dialog is dismissed before the new one is shown.
	 */
	protected void showProgressDialog(String message, boolean isCancel, DialogInterface.OnCancelListener l) {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
		mProgressDlg = CustomProgressDialog.show(this, message, isCancel, l);

	}

	protected void closeProgressDialog() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

}
