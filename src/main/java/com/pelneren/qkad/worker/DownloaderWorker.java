/*
 * Runs downloads on their own handler thread: during onPrepare, the pooled DownloadManager is
 * given the looper current at that point.
 */
package com.pelneren.qkad.worker;

import android.content.Context;
import android.os.Looper;

import com.pelneren.qkad.mgr.DownloadManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.safeThread.SafeHandlerThread;
import com.pelneren.qkad.util.Trace;

/**
 * 处理下载
 */
public class DownloaderWorker extends SafeHandlerThread {

	public DownloaderWorker(Context context) {
		super("download-worker");
	}

	@Override
	protected void onException(Throwable t) {
		super.onException(t);
		Trace.printStackTrace(t);
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		// The manager is fetched from the shared pool, so MainWorker must have initialised the
		// pool before this thread prepares.
		ManagerPool.getMgr(DownloadManager.class).config(Looper.myLooper());
	}

	@Override
	protected void onQuit() {
		super.onQuit();
	}
}
