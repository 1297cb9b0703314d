/*
 * Runs database-related managers on their own handler thread: during onPrepare, every manager
 * listed in ManagerConfig.DATA_MGRS is configured with the looper current at that point.
 */
package com.pelneren.qkad.worker;

import android.content.Context;
import android.os.Looper;

import com.pelneren.qkad.mgr.base.ManagerConfig;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.safeThread.SafeHandlerThread;
import com.pelneren.qkad.util.Trace;

/**
 * 处理数据库相关的操作
 */
public class DataWorker extends SafeHandlerThread {

	public DataWorker(Context context) {
		super("data-worker");
	}

	@Override
	protected void onException(Throwable t) {
		super.onException(t);
		// The error is logged after the base handler has run.
		Trace.printStackTrace(t);
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		ManagerPool.configMgrs(ManagerConfig.DATA_MGRS, Looper.myLooper());
	}
}
