package com.pelneren.qkmedia.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.system.ClientManager;

public class MyPreference {
	/**
	 * Computed once, when the class is first initialized, by appending a file name to the root
	 * directory ClientManager reports at that moment; a later change of that directory is not
	 * picked up here.
	 */
	public static String umeng_log_file = ClientManager.getInstance().getRootDir() + "/umeng_log.txt";
	public static String su2_log_file = ClientManager.getInstance().getRootDir() + "/su2_log.txt";
	public static void writeLogInLocal(String tag,String message ){
		// Ignores tag and message and only logs a fixed line, so this method writes nothing to
		// either file above.
		Logger.logI("MyPreference", "log_write_log", "release version.return .");
	}
	
	private static final String PREFERENCE_NAME = "prf";
	private static final String VIDEODB_LASTMODIFY = "videodb_lastmodify";
	private static final String INTERNET_VAVIGATION_DB_LASTMODIFY = "internet_navigation_lastmodify";
	private static final String LOTTERYDB_LASTMODIFY = "lotterydb_lastmodify";
	private static final String LATEST_ALARM = "latest_alarm";
	private static final String TASK_STEP_FLAG ="task_step_flag";
	private static final String PREFERENCE_TIME_OF_GETUSERINFO = "usrinfo_timestamps";
	private static final String PREFERENCE_TIME_OF_GETUSERTASK = "usrtask_timestamps";
	private static final String TAG = "MyPreference";
	
	/*!@brief 保存session到 preference中.
	 */
	public static void saveSession(Context c , String session ){
		// Overwrites only the session key; the stored account is left as it is.
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString("session", session).commit();
	}
	

	public static void saveAccountAndSession(Context c , String account,String session ){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);		
		// Three commits happen in this order: account, then last_account (inside saveAccuntNo),
		// then session.
		saveAccuntNo(c, account);
		sp.edit().putString("session", session).commit();
	}
	
	
	
	public static void removeAccountAndSession(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		// Only account and session are cleared, each in its own commit; last_account survives, so
		// getLastAccountNo still returns the previous account afterwards.
		sp.edit().remove("account").commit();
		sp.edit().remove("session").commit();
	}
	
	
	public static String getAnonymousSession(Context c) {

		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		// Returns null when nothing is saved, unlike getSession, which falls back to an empty
		// string.
		return sp.getString("anonymoussession", null);

	}
	public static void removeAnonymousSession(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().remove("anonymoussession").commit();
		
	}
	
	public static void saveAnonymousSession(Context c , String session ){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString("anonymoussession", session).commit();

		
	}
	
	public static void saveAccuntNo(Context c , String account ){
		String key = "AcountManager_Current_Acount";		
		// A null account throws NullPointerException, because xorStr calls getBytes on it. The
		// same key string is repeated in getAccountNo, the last-account pair and the order-id
		// pair, so changing it in one place stops the reader from matching values saved by the
		// other.
		String encrypted = ObfuscateHelper.encryptStr(account, key);			
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString("account", encrypted).commit();
		// Every save of the current account also updates last_account.
		saveLastAccuntNo(c, account);
	}
	
	

	public static String getAccountNo(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);		
		String acount = sp.getString("account", null);		
		if(acount != null){
			String key = "AcountManager_Current_Acount";
			acount = ObfuscateHelper.decryptStr(acount, key);
		}
		return acount;
	}
	
	public static void saveLastAccuntNo(Context c , String account ){
		String key = "AcountManager_Current_Acount";		
		account = ObfuscateHelper.encryptStr(account, key);
		
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString("last_account", account).commit();
	}
	
	public static String getLastAccountNo(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);		
		// Same scheme as getAccountNo, applied to the last_account key.
		String acount = sp.getString("last_account", null);
		if(acount != null){
			String key = "AcountManager_Current_Acount";
			acount = ObfuscateHelper.decryptStr(acount, key);
		}
		return acount;
	}
	
	public static void setCreateBusShotCat(Context c, boolean b){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putBoolean("bus_shot_cat", b).commit();
	}
	
	public static boolean isCreateBusShotCat(Context c){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		return sp.getBoolean("bus_shot_cat", false);
	}
	
	public static String getInternetNavigationDbLastModify(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		// Returns "1" until a stamp is saved, so a first run reads a non-null value; the video and
		// lottery stamps use the same default.
		return sp.getString(INTERNET_VAVIGATION_DB_LASTMODIFY, "1");
	}
	
	public static void setInternetNavigationDbLastModify(Context c,String t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString(INTERNET_VAVIGATION_DB_LASTMODIFY, t).commit();
	}
	
	public static void saveOrderId(Context c , String oid){
		String key = "AcountManager_Current_Acount";
		
		// Encoded with the account key; getOrderId reverses this and returns null when nothing is
		// stored.
		oid = ObfuscateHelper.encryptStr(oid, key);
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString("orderId", oid).commit();
	}
	
	public static String getOrderId(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		String oid = sp.getString("orderId", null);
		if(oid != null){
			String key = "AcountManager_Current_Acount";
			oid = ObfuscateHelper.decryptStr(oid, key);
		}
		return oid;
	}
	
	
	
	/**
	 *  获得上次修改动画数据库的时间
	 * @param c
	 * @return String  
	 */
	public static String getVideodbLastModify(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		return sp.getString(VIDEODB_LASTMODIFY, "1");
	}
	
	
	/**
	 * 修改动画数据库的时间
	 * @param c
	 * @param t
	 */
	public static void setVideodbLastModify(Context c,String t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString(VIDEODB_LASTMODIFY, t).commit();
	}
	
	public static String getLotterydbLastModify(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		return sp.getString(LOTTERYDB_LASTMODIFY, "1");
	}
	
	public static void setLotterydbLastModify(Context c,String t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString(LOTTERYDB_LASTMODIFY, t).commit();
	}
	
	public static void setClickedSettings(Context c,boolean t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putBoolean("clicked_setting", t).commit();		
	}
	
	public static boolean getClickedSettings(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		return sp.getBoolean("clicked_setting", false);
	}
	
	public static void setFoodCitys(Context c,String t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putString("food_citys",t).commit();		
	}
	
	public static String getFoodCitys(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		// Falls back to a fixed city name when no list has been saved.
		return sp.getString("food_citys", "郑州");
	}
	
	public static void saveTicketJson(Context c , String t){
		android.content.SharedPreferences sp = c.getSharedPreferences("city_json", 0);
		// The JSON and the current wall-clock millis go in one commit, so the saved time always
		// belongs to the saved JSON.
		sp.edit().putString("ticket_json", t).putLong("ticket_json_time", System.currentTimeMillis()).commit();		
	}
		
	public static void saveTicketOfLastQuery(Context c , String startCity, String endCity){
		android.content.SharedPreferences sp = c.getSharedPreferences("prf_ticket", 0);
		sp.edit().putString("startCity", startCity).putString("endCity", endCity).commit();		
	}
	
	public static Intent getTicketOfLastQuery(Context c){
		android.content.SharedPreferences sp = c.getSharedPreferences("prf_ticket", 0);
		// The Intent only carries the two strings; a city that was never saved comes back as an
		// empty string.
		Intent i = new Intent();
		i.putExtra("startCity", sp.getString("startCity", ""));
		i.putExtra("endCity", sp.getString("endCity", ""));
		return i;
	}
	
	
	public static Intent getTicketJson(Context c){
		android.content.SharedPreferences sp = c.getSharedPreferences("city_json", 0);
		Intent i = new Intent();
		// time is -1 and json is empty when nothing was ever saved; otherwise time is the millis
		// stamp written by saveTicketJson, so the age of the cached JSON can be worked out.
		i.putExtra("json", sp.getString("ticket_json", "")).putExtra("time",sp.getLong("ticket_json_time", -1));
		return i;
	}
	
	public static void setLastSubmitTime(Context c , long t){      
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);            
		sp.edit().putLong("last_submit", t).commit();      
	}       
        
	public static long getLastSubmitTime(Context c) {  
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);       	
		// 0 means no time was ever stored; otherwise it is the value last passed to
		// setLastSubmitTime.
		long preValue = sp.getLong("last_submit", 0L);
		return preValue;
	}
	
	public static long getLastGetUserInfo(Context c) {  
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);       	
		long preValue = sp.getLong(PREFERENCE_TIME_OF_GETUSERINFO, 0L);
		return preValue;
	}
	
	public static void setLastGetUserInfo(Context c , long t){      
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);            
		sp.edit().putLong(PREFERENCE_TIME_OF_GETUSERINFO, t).commit();      
	}
	
	public static long getLastCheckUserTask(Context c) {  
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);       	
		long preValue = sp.getLong(PREFERENCE_TIME_OF_GETUSERTASK, 0L);
		return preValue;
	}
	
	public static void setLastCheckUserTask(Context c , long t){      
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);            
		sp.edit().putLong(PREFERENCE_TIME_OF_GETUSERTASK, t).commit();      
	}
		
	public static void saveLastNotificationSoundTime(Context c , long t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		sp.edit().putLong("last_notification_sound_time", t).commit();
	}
	
	public static long getLastNotificationSoundTime(Context c ){		
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME, 0);
		return sp.getLong("last_notification_sound_time", 0);		
	}
	
	public static void setLatestAlarm(Context c,long time){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putLong(LATEST_ALARM, time).commit();
	}
	
	public static long getLatestAlarm(Context c){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		// -1 marks that no alarm time was ever stored.
		return sp.getLong(LATEST_ALARM, -1l);
	}
	
	public static void setTaskStepFlag(Context c,boolean flag){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putBoolean(TASK_STEP_FLAG, flag).commit();
	}
	
	public static boolean getTaskStepFlag(Context c){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		return sp.getBoolean(TASK_STEP_FLAG, false);
	}
	
	
	public static boolean getShowTimeoutTag(Context c){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		// Defaults to true, so the tag shows until setShowTimeoutTag(false) is called.
		return sp.getBoolean("show_timeout_tag", true);
	}
	
	public static void setShowTimeoutTag(Context c,boolean t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putBoolean("show_timeout_tag", t).commit();
	}
	
	public static void saveIsKnownClickDoTask(Context c , boolean t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putBoolean("is_known_click_do_task", t).commit() ;
	}
	
	public static boolean getIsKnownClickDoTask(Context c ){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		return sp.getBoolean("is_known_click_do_task",false ) ;
		
	
	}
	
	
	public static void saveIsNeedShowAuthSucessTips(Context c , boolean t){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putBoolean("need_remind", t).commit() ;		
	}

	public static boolean getIsNeedShowAuthSucessTips(Context c ){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		// Kept under the key need_remind and true by default, so the tips show until
		// saveIsNeedShowAuthSucessTips(false) is called.
		return sp.getBoolean("need_remind",true ) ;
		
	
	}
	
	public static void setSTaskSqlLastModify(Context c , String stamp){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putString("stask_sql_last_modify" , stamp).commit();
	}
	
	public static String getSTaskSqlLastModify(Context c ){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);		
		// Empty string when unset, unlike the database stamps above, which default to "1".
		return sp.getString("stask_sql_last_modify", "");
	}
	
	public static void setNoticeSqlLastModify(Context c , String stamp){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);
		sp.edit().putString("notice_sql_last_modify" , stamp).commit();
	}
	
	public static String getNoticeSqlLastModify(Context c ){
		android.content.SharedPreferences sp = c.getSharedPreferences(PREFERENCE_NAME,0);		
		return sp.getString("notice_sql_last_modify", "");
	}
	
	public static String getSession(Context context) {		
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, 0);		
		// Empty string, not null, when no session is saved; saveSession and saveAccountAndSession
		// write this key, and removeAccountAndSession deletes it.
		return sp.getString("session", "");
		
	}

}
