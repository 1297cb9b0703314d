/*
 * Process-wide holder of shared state: the service context and the runtime settings built from it,
 * the main looper, the host's download callback, and a lazily created EventBus. Getters return
 * null until the matching setter has run. QkadService.onCreate sets the context and looper, and
 * QkadMgr.init sets the callback. Each setContext call replaces the settings object with a new
 * one.
 */
package com.pelneren.qkad.runtime;

import android.content.Context;
import android.os.Looper;

import com.pelneren.qkad.run.QkadMgr;

import de.greenrobot.event.EventBus;

/**
 * 全局的运行时环境，使用 单实现模式，所有的数据资源仅此一份。
 */
public class PlatformRunTime {
	public static PlatformRunTime getInstance(){
		if (gInstance == null) {
			gInstance = new PlatformRunTime();
		}
		return gInstance;
	}
	
	public EventBus getEventBus(){
		if (mEvtBus == null) {
			mEvtBus = new EventBus();
		}
		return mEvtBus;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public ADRunTimeData getRunTimeData(){
		return mRunTimeData;
	}
	
	public Looper getUILooper(){
		return mUILooper;
	}
	
	public QkadMgr.UMengDownload getUMengDownload(){
		return mUMDownload;
	}
	
	public void setContext(Context c){
		mContext = c;
		mRunTimeData = new ADRunTimeData(c);
	}
	
	public void setUILooper(Looper l){
		mUILooper = l;
	}
	
	public void setUMengDownload(QkadMgr.UMengDownload download){
		mUMDownload = download;
	}
	
	
	private EventBus mEvtBus = null;
	private Context mContext;
	private static PlatformRunTime gInstance = null;
	private ADRunTimeData mRunTimeData;
	private Looper mUILooper;
	private QkadMgr.UMengDownload mUMDownload;
}
