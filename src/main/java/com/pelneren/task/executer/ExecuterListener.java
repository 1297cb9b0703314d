package com.pelneren.task.executer;

/**
 * Told how an {@link Executer} ended: its result, or a failure code (3 connection, 5 exception,
 * 9 unauthorized, 10 not found).
 */
public interface ExecuterListener {
	void onExecuterFinish(Object result);

	void onExecuterFail(int code);
}
