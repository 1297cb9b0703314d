/*
 * Coordinates the other workers and reacts to network changes. onPrepare initialises the manager
 * pool, creates the data, download and background workers with restart-on-error callbacks, and
 * registers for connectivity changes. Integer messages drive everything else: 1 from startWorker
 * starts the workers, 2 from startMainWorker refreshes the resource database, and 3 or 4 come from
 * the network receiver. Messages 1 to 3 use the worker fields set in onPrepare.
 */
package com.pelneren.qkad.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.event.SubmitLogEvent;
import com.pelneren.qkad.mgr.base.ManagerConfig;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.safeThread.SafeHandlerThread;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.UtilHelper;

public class MainWorker extends SafeHandlerThread {
	private static final String TAG = "MainWorker";
	private static final String MOD = "" +MODS.WORKER;
	private Context mContext;
	private DataWorker mDataWorker;
	private DownloaderWorker mDownloadWorker;
	private BGWorker mBGWorker;

	public MainWorker(Context context) {
		super("main-worker");
		this.mContext = context;
	}

	/**
	 * Logs and forwards any code unchanged; codes other than 1 to 4 are logged but do nothing in
	 * onMessage.
	 */
	public void excute(int message) {
		Trace.logV(MOD, TAG, "excute MainWork startFlag:{}",message);
		sendMessage(message);
	}

	@Override
	protected void onException(Throwable t) {
		super.onException(t);
		Trace.printStackTrace(t);
	}

	@Override
	protected void onMessage(int message, Object object) {
		super.onMessage(message, object);
		Trace.logV(MOD, TAG, "onMessage START do event:{}",message);
		switch (message) {
		case 1:
			// start all workers
			ManagerPool.initMgrs(ManagerConfig.ALL_MGRS);
			mDataWorker.start();
			mDownloadWorker.start();
			mBGWorker.start();
			StatusBoard.setInited(true);
			break;
		case 2:
			// restart
			mBGWorker.tryGetResDB();
			break;
		case 3:
			// network connected
			//trySubmit Log
			UtilHelper.postToEventBus(mContext, new SubmitLogEvent());
			mBGWorker.tryGetResDB();
			break;
		case 4:
			// network disconnected
			Trace.logW(MOD, TAG, "Net Disconnected...");
			break;
		}
		Trace.logV(MOD, TAG, "onMessage END do event:{}",message);
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		ManagerPool.init(mContext);
		mDataWorker = new DataWorker(mContext);
		// Each error callback calls start again on the same worker object that failed.
		mDataWorker.setOnErrorCallBack(new RunCallBack() {
			@Override
			public void onError(SafeHandlerThread thread) {
				Trace.logW(MOD, TAG, "DataWorker runn err need restart...");
				mDataWorker.start();
			}
		});
		mDownloadWorker = new DownloaderWorker(mContext);
		mDownloadWorker.setOnErrorCallBack(new RunCallBack() {
			@Override
			public void onError(SafeHandlerThread thread) {
				Trace.logW(MOD, TAG, "DownloaderWorker runn err need restart...");
				mDownloadWorker.start();
			}
		});
		mBGWorker = new BGWorker(mContext);
		mBGWorker.setOnErrorCallBack(new RunCallBack() {
			@Override
			public void onError(SafeHandlerThread thread) {
				Trace.logW(MOD, TAG, "BGWorker runn err need restart...");
				mBGWorker.start();
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered directly on the context and removed in onQuit, unlike BGWorker, which
		// registers through UtilHelper.
		mContext.registerReceiver(networkReceiver,intentFilter);

	}

	@Override
	protected void onQuit() {
		super.onQuit();
		mContext.unregisterReceiver(networkReceiver);
	}

	public void startMainWorker() {
		sendMessage(2);
	}

	public void startWorker() {
		sendMessage(1);
	}

	public interface RunCallBack {
		void onError(SafeHandlerThread thread);
	}

	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNetConnect = isNetConnect(context);
			Trace.logV(MOD, TAG, "BroadcastReceiver intent:{},isNetConnected:{}",intent.getAction(),isNetConnect);
			if(isNetConnect){
				// The receiver only posts a message, so the network handling itself runs in
				// onMessage on this worker.
				MainWorker.this.sendMessage(3);
			}
			else{
				MainWorker.this.sendMessage(4);
			}
		}
		
	};
	
	private boolean isNetConnect(Context context){
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Any non-null active network counts as connected; its connected state is not checked.
		return networkInfo != null;
	}
	

}
