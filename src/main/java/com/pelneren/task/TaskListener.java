package com.pelneren.task;

/**
 * Told when a task ends or pauses, so the queue can start the next one.
 */
public interface TaskListener {
	/** The task has finished (result) or failed (null). */
	void onTaskFinish(Task task, Object result);

	/** The task is paused (true, it stays queued) or stopped (false). */
	void onTaskPause(Task task, boolean pause);
}
