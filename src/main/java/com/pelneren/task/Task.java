package com.pelneren.task;

import android.os.Handler;

import com.pelneren.task.executer.ExecuterListener;

/**
 * A unit of work run by a {@link TaskQueue}. {@link #execute()} runs {@link #onExecute()}; the work
 * ends through {@link #onExecuterFinish(Object)} or {@link #onExecuterFail(int)} (an executer
 * started by onExecute reports there), or at once when onExecute returns a result. Each end calls
 * the matching hook and tells the queue.
 */
public abstract class Task implements ExecuterListener {
	public static final int STATUS_WAIT = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_FINISH = 3;
	public static final int STATUS_FAIL = 4;
	public static final int STATUS_DESTROY = 5;

	/** False keeps the task in its queue through drops and resets. */
	public boolean canStop = true;
	/** Where a task reports its results. */
	public Handler handler;
	protected String tag = getClass().getSimpleName();
	protected String subTag;
	protected int priority = 0;
	private volatile int status = STATUS_WAIT;
	private TaskListener listener;

	public String getTag() {
		return tag;
	}

	public String getSubTag() {
		return subTag;
	}

	public int getPriority() {
		return priority;
	}

	public int getStatus() {
		return status;
	}

	public void setTaskListener(TaskListener listener) {
		this.listener = listener;
	}

	public void execute() {
		status = STATUS_RUNNING;
		Object result = onExecute();
		if (result != null) {
			onExecuterFinish(result);
		}
	}

	/**
	 * true pauses the task, which stays in its queue; false stops it and it leaves the queue.
	 */
	public void pause(boolean isPause) {
		status = isPause ? STATUS_PAUSE : STATUS_DESTROY;
		onPause(isPause);
		if (listener != null) {
			listener.onTaskPause(this, isPause);
		}
	}

	public void destroy() {
		status = STATUS_DESTROY;
		onDestroy();
	}

	@Override
	public void onExecuterFinish(Object result) {
		if (status != STATUS_RUNNING) {
			return;
		}
		status = STATUS_FINISH;
		onFinish(result);
		if (listener != null) {
			listener.onTaskFinish(this, result);
		}
	}

	@Override
	public void onExecuterFail(int code) {
		if (status != STATUS_RUNNING) {
			return;
		}
		status = STATUS_FAIL;
		onFail(code);
		if (listener != null) {
			listener.onTaskFinish(this, null);
		}
	}

	/** Starts the work; returns its result when done at once, else null. */
	protected abstract Object onExecute();

	protected abstract void onFinish(Object result);

	protected abstract void onFail(int code);

	protected abstract void onProgress(int progress);

	protected abstract void onPause(boolean isPause);

	protected abstract void onDestroy();
}
