/*
 * Runs background work on its own handler thread. In onPrepare it hands the current looper to the
 * log and resource managers and registers for screen-on broadcasts. Each screen-on broadcast
 * becomes a task passed to doAction, which posts a SubmitLogEvent to the event bus. The receiver
 * is unregistered in onQuit. tryGetResDB lets MainWorker ask the resource manager to refresh its
 * database.
 */
package com.pelneren.qkad.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelneren.qkad.event.SubmitLogEvent;
import com.pelneren.qkad.mgr.LogWrapperManager;
import com.pelneren.qkad.mgr.ResManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.safeThread.SafeHandlerThread;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.UtilHelper;

/**
 * 后台线程：配置日志与资源管理器，屏幕点亮时触发提交日志
 */
public class BGWorker extends SafeHandlerThread {
	private static final String TAG = "bgWorker";
	/**
	 * Prefixing "" turns the MODS.WORKER value into a String for the Trace calls.
	 */
	private static final String MOD = "" +MODS.WORKER;
	private Context mContext;

	public BGWorker(Context context) {
		super("bg-worker");
		this.mContext = context;
	}

	@Override
	protected void onException(Throwable t) {
		Trace.printStackTrace(t);
		super.onException(t);
	}

	@Override
	protected void onMessage(int message, Object object) {
		super.onMessage(message, object);
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		LogWrapperManager logMgr = ManagerPool.getMgr(LogWrapperManager.class);
		// Both managers are configured with the looper current during onPrepare, so they can only
		// be configured once this thread is prepared.
		logMgr.config(Looper.myLooper());
		ResManager resMgr = ManagerPool.getMgr(ResManager.class);
		resMgr.config(Looper.myLooper());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		UtilHelper.registerReceiverDirect(mContext, mScreenReceiver, intentFilter);
	}

	@Override
	protected void onQuit() {
		super.onQuit();
		UtilHelper.unregisterReceiverDirect(mContext, mScreenReceiver);
	}

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

		/**
		 * Receive intent only when screen turns on.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only ACTION_SCREEN_ON, so this check just guards against any
			// other action reaching the receiver.
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// The work is handed to doAction rather than run directly inside onReceive.
				doAction(new Runnable() {
					@Override
					public void run() {
						//屏幕点亮后尝试提交日志
						Trace.logV(MOD, TAG, "Receiver Screen ON,Try to submit log...");
						UtilHelper.postToEventBus(mContext, new SubmitLogEvent());
					}
				});
			}
		}
	};

	public void tryGetResDB() {
		ManagerPool.getMgr(ResManager.class).tryRefreshResDB();
	}
}
