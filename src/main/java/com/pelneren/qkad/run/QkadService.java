/*
 * Android service that hosts the ad platform's background worker thread. onCreate stores this
 * service as context and its main looper in the shared runtime, logs the configured hosts, and
 * starts a MainWorker. Each start intent with a positive start_flag is passed to that worker
 * through excute, and a new worker is started first if its thread has died. onDestroy asks the
 * worker to quit once its queued messages are done.
 */
package com.pelneren.qkad.run;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.runtime.ADRunTimeData;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.worker.MainWorker;

/**
 * 广告启动服务，主要用于后台异步调用广告服务，而不会导致调用app线程的阻塞
 */
public class QkadService extends Service {
	private static final String TAG = "main";
	private static final String MOD = MODS.SERVICE + "";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Trace.logI(MOD,TAG,"QkadService onCreate is call!!!");
		// setContext also builds the ADRunTimeData that dumpInfo reads next, so it must come
		// first.
		PlatformRunTime.getInstance().setContext(this);
		PlatformRunTime.getInstance().setUILooper(getMainLooper());
		dumpInfo();
		mWorker = new MainWorker(this);
		// start() blocks until the thread has built its handler; messages sent before that would
		// be dropped because the handler is still null.
		mWorker.start();
		mWorker.startWorker();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWorker.quitSafe();
	}

	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Trace.logI(MOD,TAG,"onStartCommand is call!!! intent:{}",intent);
		if (intent != null) {
			// A missing extra gives 0 and is ignored; the receiver sends 3 or 4 and QkadMgr.init
			// sends 2.
			int flag = intent.getIntExtra("start_flag", 0);
			if (flag > 0) {
				Trace.logI(MOD,TAG,"onStartCommand flag:{}",flag);
				if (!mWorker.isAlive()) {
					Trace.logW(MOD,TAG, "MainWork not alive maybe err, need restart...");
					mWorker = new MainWorker(this);
					mWorker.start();
					mWorker.startWorker();
				}
				mWorker.excute(flag);
			}
		}
		
		return START_NOT_STICKY;
	}
	
	private static void dumpInfo(){
		ADRunTimeData cfg = PlatformRunTime.getInstance().getRunTimeData();
		Trace.logV("QkadMgr", "QkadMgr",String.format("Init difiHost:%s,\n\b difiResHost:%s,\n\b difiPort:%s,\n\b SSID:%s,\n\b logHost:%s,logPort:%s",
				ProtalHelper.getDifiHostUrl(),
				ProtalHelper.getDifiResHostUrl(),
				ProtalHelper.getDifiPort(),
				ProtalHelper.getSSID(),
				cfg.LOG_HOST.get(),
				cfg.LOG_PORT.get()));
	}
	
	private MainWorker mWorker;
	
	/*尝试加载JNI库*/
	static{
		try{
			// A missing library raises UnsatisfiedLinkError, which is an Error, so Throwable is
			// caught to keep the load optional.
			System.loadLibrary("qkad");
		}catch(Throwable e){
			
		}
	}
}
