package com.pelneren.qkad.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * Download events for the "my apps" lists. The download managers call the send methods from any
 * thread; each event then reaches its on method on the main thread. Subclasses override the events
 * they show.
 */
public abstract class DownLoadCallback {
	private static final int MSG_START = 1;
	private static final int MSG_LOAD = 2;
	private static final int MSG_SUCCESS = 3;
	private static final int MSG_FAILURE = 4;
	private static final int MSG_PAUSE = 5;
	private static final int MSG_STOP = 6;
	private static final int MSG_FINISH = 7;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dispatch(msg);
		}
	};

	public void sendStartMessage(String url) {
		mHandler.obtainMessage(MSG_START, url).sendToTarget();
	}

	/**
	 * Note the order: the managers pass the current size before the total; onLoading gets the
	 * total first.
	 */
	public void sendLoadMessage(String url, long currentSize, long totalSize, long speed) {
		mHandler.obtainMessage(MSG_LOAD, new Object[] { url, currentSize, totalSize, speed }).sendToTarget();
	}

	public void sendSuccessMessage(String url, long totalSize, File file) {
		mHandler.obtainMessage(MSG_SUCCESS, new Object[] { url, totalSize, file }).sendToTarget();
	}

	public void sendFailureMessage(String url, String errorMsg) {
		mHandler.obtainMessage(MSG_FAILURE, new Object[] { url, errorMsg }).sendToTarget();
	}

	public void sendPauseMessage(String url) {
		mHandler.obtainMessage(MSG_PAUSE, url).sendToTarget();
	}

	public void sendStopMessage() {
		mHandler.obtainMessage(MSG_STOP).sendToTarget();
	}

	public void sendFinishMessage(String url) {
		mHandler.obtainMessage(MSG_FINISH, url).sendToTarget();
	}

	private void dispatch(Message msg) {
		Object[] args = msg.obj instanceof Object[] ? (Object[]) msg.obj : null;
		switch (msg.what) {
		case MSG_START:
			onStart((String) msg.obj);
			break;
		case MSG_LOAD:
			onLoading((String) args[0], (Long) args[2], (Long) args[1], (Long) args[3]);
			break;
		case MSG_SUCCESS:
			onSuccess((String) args[0], (Long) args[1], (File) args[2]);
			break;
		case MSG_FAILURE:
			onFailure((String) args[0], (String) args[1]);
			break;
		case MSG_PAUSE:
			onPause((String) msg.obj);
			break;
		case MSG_STOP:
			onStop();
			break;
		case MSG_FINISH:
			onFinish((String) msg.obj);
			break;
		default:
			break;
		}
	}

	public void onStart(String url) {
	}

	public void onLoading(String url, long totalSize, long currentSize, long speed) {
	}

	public void onSuccess(String url, long totalSize, File file) {
	}

	public void onFailure(String url, String errorMsg) {
	}

	public void onPause(String url) {
	}

	public void onStop() {
	}

	public void onFinish(String url) {
	}

	/**
	 * Called directly, on the receiver's thread, when an ad's app was installed.
	 */
	public void onInstall() {
	}
}
