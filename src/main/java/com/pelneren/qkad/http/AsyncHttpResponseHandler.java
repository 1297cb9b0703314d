package com.pelneren.qkad.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Receives the events of one request made by AsyncHttpClient. The request thread sends them as
 * messages; they are handled on the looper of the thread that created the handler, or on the
 * request thread when that thread had no looper. Subclasses override the on methods.
 */
public class AsyncHttpResponseHandler {
	/** obj {total size, downloaded size, speed}, the order FileHttpResponseHandler packs */
	protected static final int PROGRESS_MESSAGE = 0;
	/** obj {Throwable, byte[] body or null} */
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;
	/** obj {Integer status code, byte[] body} */
	protected static final int SUCCESS_MESSAGE = 4;
	protected static final int PAUSE_MESSAGE = 5;
	/** obj {Long total size} */
	protected static final int TOTAL_SIZE_MESSAGE = 6;

	private Handler handler;

	public AsyncHttpResponseHandler() {
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onPause() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	/**
	 * Download progress: the bytes in the file so far, the size of the whole file, and the speed.
	 */
	public void onProgress(long currentSize, long totalSize, long speed) {
	}

	public void onGetTotalSize(long totalSize) {
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendPauseMessage() {
		sendMessage(obtainMessage(PAUSE_MESSAGE, null));
	}

	protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, responseBody }));
	}

	protected void sendFailureMessage(Throwable e, byte[] responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	/**
	 * Reads the whole body; a status of 300 or more is a failure.
	 */
	protected void sendResponseMessage(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		byte[] body = null;
		try {
			HttpEntity entity = response.getEntity();
			body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}
		if (statusCode >= 300) {
			sendFailureMessage(new HttpResponseException(statusCode,
					response.getStatusLine().getReasonPhrase()), body);
		} else {
			sendSuccessMessage(statusCode, body);
		}
	}

	protected void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
		case PROGRESS_MESSAGE:
			response = (Object[]) msg.obj;
			onProgress((Long) response[1], (Long) response[0], (Long) response[2]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			onFailure((Throwable) response[0]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		case SUCCESS_MESSAGE:
			response = (Object[]) msg.obj;
			onSuccess(new String((byte[]) response[1]));
			break;
		case PAUSE_MESSAGE:
			onPause();
			break;
		case TOTAL_SIZE_MESSAGE:
			response = (Object[]) msg.obj;
			onGetTotalSize((Long) response[0]);
			break;
		default:
			break;
		}
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		if (handler != null) {
			return handler.obtainMessage(what, obj);
		}
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
