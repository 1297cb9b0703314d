/*
 * Static entry point used by the host app. init sets up the image loader and stores an optional
 * download callback in the shared runtime. It then starts the ad service with start flag 2. quit
 * only destroys the image loader and leaves the service running.
 */
package com.pelneren.qkad.run;

import android.content.Context;
import android.content.Intent;

import com.pelneren.qkad.mgr.DownloadManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.ImageLoaderHelper;

/**
 * 广告服务对外引擎类，与广告相关的操作均由此出入。
 */
public class QkadMgr {
	/**
	 * 初始化广告服务，加载相关的配置，启动相关的服务，需要在application 初始化时调用
	 */
	public static void init(Context c,UMengDownload umDownload){
		ImageLoaderHelper.init(c);
		Intent intent = new Intent(c,QkadService.class);
		// 2: 启动平台
		intent.putExtra("start_flag", 2);
		
		if (umDownload != null) {
			PlatformRunTime.getInstance().setUMengDownload(umDownload);
		}
		c.startService(intent);
	}

    public static boolean isHaveDownloadedData() {
        // Returns false until the manager pool is initialised, so the download manager is never
        // looked up before then.
        if (!ManagerPool.isInited())
            return false;
        return ManagerPool.getMgr(DownloadManager.class).isHaveDownloadedData();
    }

	/**
	 * 与init对应，当不再需要广告时，请调用此函数，来释放相关的资源。
	 */
	public static void quit(Context c){
		ImageLoaderHelper.destroy();
	}
	
	public interface UMengDownload{
		public void onOpenDownload();
	}
}
