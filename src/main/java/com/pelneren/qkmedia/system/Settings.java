/*
 * Singleton around the difi_settings SharedPreferences file. Boolean flags are read with defaults
 * and written with commit. A per-version "isUsed" marker records use of each client version, a
 * network-type check goes through ConnectivityManager, and an encrypt-and-zip flag is held only in
 * memory. setShowDeskTool also starts HappyBusService to pass on its new value.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.util.ApplicationHelper;

public class Settings {
	 
	 public static String PACKAGE_NAME_FOR_SYSTEM_ID = "com.pelneren.happybus";
	 final String TAG = "Settings";
	 
	 public static final String SETTING_PREFERENCE = "difi_settings";
	 
	 final String BG_DOWNLOAD_SWITCH = "bg_download_switch";
	 
	 final static String AUTO_SHARE = "auto_share";
	 
	 final static String SERVER_VERSION = "server_version";
	 
	 public static final String CLIENT_DOWNLOAD_URL = "client_url";
	 
	 Context mContext;

	 private static Settings instans = null;
	 
	 /**
	  * Kept only in memory and not in preferences, so it is false again whenever a new instance is
	  * built.
	  */
	 boolean isSencryptAndZip = false;
	 
	 protected HappyBusService happyBusService;
	 
	 public void init()
	 {
	 }
	 
	 private Settings(Context ctx)
	 {
	  mContext = ctx;
	 }
	 
	 public boolean getBgDownloadSwitch()
	 {
	  // Defaults to true when the key has never been written.
	  return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean(BG_DOWNLOAD_SWITCH, true);
	 }
	 
	 public boolean isShowDeskTool()
	 {
	  return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean("show_desk_tool", true);
	 }
	 
	 /**
	  * 是否自动显示托盘
	  * @return
	  */
	 public boolean isShowTaskTip()
	 {
	  return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean("show_task_tip", true);
	 }
	 
	 public boolean isCreateScreenShot()
	 {
	  // Unlike the other flags, this one defaults to false.
	  return mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean("screen_shot", false);
	 }
	 
	 public void setBgDownloadSwitch(boolean previous)
	 {
	  // commit writes synchronously and returns a success flag, which is ignored here.
	  mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(BG_DOWNLOAD_SWITCH, previous).commit();
	 }
	 
	 public void setShowDeskTool(boolean previous)
	 {
	  mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean("show_desk_tool", previous).commit();
	  // After saving, starts HappyBusService with cmd 3 and the new value as
	  // isShowNetNotification.
	  Intent intent = new Intent(mContext,HappyBusService.class);
	  intent.putExtra("cmd", 3);
	  intent.putExtra("isShowNetNotification", previous);
	  mContext.startService(intent);
	 }
	 
	 /**
	  * Does nothing, so isShowTaskTip reads whatever is stored under show_task_tip, or true if
	  * that key was never written.
	  */
	 public void setShowTaskTip(boolean b)
	 {
	 }
	 
	 public void setCreateScreenShot(boolean previous) 
	 {
	  mContext.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean("screen_shot", previous).commit();
	 }
	 
	 
	 /**
	  * Lazily creates one instance bound to the application context.
	  */
	 public static Settings getInstans()
	 {
	  if(instans == null)
	  {
	   synchronized (Settings.class) 
	   {
	    if(instans==null)
	    {
	     instans = new Settings(MyApplication.getInstans());
	    }
	   }
	  }
	  return instans;
	 }
	 
	 
	 /**
	  * 设置是否有使用过本客户端 
	  * @param ctx
	  */
	 public void setIsUsed(Context ctx)
	 {

			String version=ApplicationHelper.getVersion(ctx, ctx.getPackageName());
		 // The key includes the app version; for example, version 2.1 uses isUsed2.1, so every new
		 // version starts out as not used.
		 ctx.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean("isUsed"+version, true).commit();
	 }
	 
	 /**
	  * 是否使用过客户端
	  * @param ctx
	  * @return
	  */
	 public boolean isUsed(Context ctx)
	 {
		 String version=ApplicationHelper.getVersion(ctx, ctx.getPackageName());
	  return ctx.getSharedPreferences(SETTING_PREFERENCE, Context.MODE_PRIVATE).getBoolean("isUsed"+version, false);
	 }

	 /**
	  * 检测当前网络类型
	  * @return 
	  * -1：没有网络 0：移动网络 1：WIFI网络
	  */
	 public int checkNetWorkType()
	 {
		 int netType = -1;
		 ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 
		 // The mobile network counts when it is connected or connecting; Wi-Fi is checked
		 // afterwards, so when both are up the result is 1.
		 if (mobNetInfo != null && (mobNetInfo.getState() == NetworkInfo.State.CONNECTED || mobNetInfo.getState() == NetworkInfo.State.CONNECTING))
		 {
		  netType = 0;
		 }
		 if (wifiNetInfo.getState() == NetworkInfo.State.CONNECTED || wifiNetInfo.getState() == NetworkInfo.State.CONNECTING)
		 {
		  netType = 1;
		 }
		 
		 return netType;
	 }
	
	 
	 /**
	  * 是否加密和压缩
	  * @return
	  */
	 public boolean isSencryptAndZip()
	 {
		 return isSencryptAndZip;
	 }
	 public void setSencryptAndZip(boolean isSencryptAndZip)
	 {
		 this.isSencryptAndZip = isSencryptAndZip;
	 }
}
