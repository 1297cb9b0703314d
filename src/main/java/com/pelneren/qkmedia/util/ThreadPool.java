package com.pelneren.qkmedia.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One shared pool for the app's background work.
 */
public class ThreadPool {
	private static ThreadPool instance = null;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public Future<?> submitTask(Runnable task) {
		return mExecutor.submit(task);
	}

	public <T> Future<T> submitTask(Callable<T> task) {
		return mExecutor.submit(task);
	}
}
