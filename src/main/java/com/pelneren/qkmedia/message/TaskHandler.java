package com.pelneren.qkmedia.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the creating thread's looper that hands each message to its processor. After
 * {@link #close()} the queued work is dropped and nothing more is dispatched.
 */
public class TaskHandler extends Handler {
	private MessageProcessor mProcessor;
	private volatile boolean mClosed = false;

	public TaskHandler(MessageProcessor processor) {
		super(Looper.myLooper());
		mProcessor = processor;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!mClosed) {
			super.dispatchMessage(msg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		MessageProcessor processor = mProcessor;
		if (processor != null) {
			processor.handleMessage(msg);
		}
	}

	/**
	 * Posts the work unless the handler is closed.
	 */
	public boolean postExt(Runnable r) {
		return !mClosed && post(r);
	}

	public void close() {
		mClosed = true;
		removeCallbacksAndMessages(null);
		mProcessor = null;
	}
}
