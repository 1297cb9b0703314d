/*
 * Reacts to any broadcast it is registered for, but only while the ad platform's manager pool is
 * not yet initialised. It then starts the ad service with start flag 4 if there is no active
 * network, or flag 3 if there is one. Once the pool reports initialised, broadcasts are only
 * logged.
 */
package com.pelneren.qkad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.run.QkadService;
import com.pelneren.qkad.util.Trace;

/**
 * 广播接收器，平台未初始化时根据网络状态通知服务
 */
public class QkAdReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Trace.logV(LOG,MOD,"onReceive intent:{},isPlateform inited:{}",intent.getAction(),ManagerPool.isInited());
		if (ManagerPool.isInited() == false) {
			if (!isNetConnect(context)) {
				// 4: 无网络
				notifyServiceStatus(context, 4);
			}else{
				// 3: 有网络
				notifyServiceStatus(context, 3);
			}
		}
	}
	/**判断网络是否连接**/
	private boolean isNetConnect(Context context){
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectManager.getActiveNetworkInfo();
        // Any non-null active network info counts as connected; its connected state is not
        // checked.
        if(ni != null){  
            return true;
        }
		return false;
	}
	
	private void notifyServiceStatus(Context c,int flag){
		Intent intent = new Intent(c,QkadService.class);
		intent.putExtra("start_flag", flag);
		c.startService(intent);
	}
    private static final String MOD = "BroadCast";
    private static final String LOG = "BroadCast";
}
