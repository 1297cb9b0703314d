/*
 * Reads device, display, memory, SIM and network facts through Android system services, and keeps
 * two identifiers stable across calls. getIMSI caches its answer in a static field. Through
 * readIMSISerial and saveIMSISerial it also keeps a ten-digit serial in a properties file under
 * both the app files directory and external storage, so a synthesized value is rebuilt the same
 * way later. getIMEI stores the first non-empty device id in a private preferences file and
 * returns that stored copy afterwards. The other methods query the platform afresh and keep no
 * state.
 */
package com.pelneren.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.pelneren.wrapper.PropertiesEntryptWrapper;
import com.pelneren.wrapper.SharedPrefsWrapper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PhoneHelper {
	private final static String SERIAL_IMSI_FILE = "/sys/imsi.i";
	private static final String SERIAL_FLAG = "serial_flag";
	private static final String REG_NUM_OLNY = "^[0-9]*$";
	private static final String DEFUALT_OP = "56099";
	private static final String IMEI_KEY ="imei";

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getSDKCode() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static int getHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	public static int getWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Returns the bytes of memory the system reports as available, or 0 when no context is given.
	 */
	public static long getAvailableMemory(Context context) {
		if (context == null)
			return 0;
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static boolean isSDCardAvailable() {
		String sdcard_stats = Environment.getExternalStorageState();
		return sdcard_stats.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Rounds by adding 0.5 before truncating: 10.3 dip at density 2.0 is 20.6, plus 0.5 is 21.1,
	 * which truncates to 21.
	 */
	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 25 px at density 1.5 is 16.67, plus 0.5 is 17.17,
	 * which truncates to 17.
	 */
	public static int px2dip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	public static int dip2px(Context context, int value) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (value * density + 0.5f);
	}
	
	/**
	 * Writes the serial to the app files directory and, when external storage reports a path, to
	 * the same relative path there. A failure on either copy is printed and does not stop the
	 * other write.
	 */
	static void saveIMSISerial(Context context,String object,boolean encrypt){
		String fileRoot = context.getFilesDir()+"//sys/imsi.i";
		String sdFile = Environment.getExternalStorageDirectory().getAbsolutePath();
		boolean hasSdCard = false;
		if(sdFile!=null && sdFile.length()!=0){
			hasSdCard = true;
			sdFile = sdFile+"/sys/imsi.i";
		}
		try{
			PropertiesEntryptWrapper properties=new PropertiesEntryptWrapper(fileRoot,encrypt);
			properties.setProperty(SERIAL_FLAG, object);
			properties.save();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(hasSdCard){
			try{
				PropertiesEntryptWrapper properties=new PropertiesEntryptWrapper(sdFile,encrypt);
				properties.setProperty(SERIAL_FLAG, object);
				properties.save();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prefers the external-storage copy and falls back to the files-directory copy when that is
	 * null or empty. When neither file holds a value, the result is whatever the files-directory
	 * lookup returns, possibly null.
	 */
	static String readIMSISerial(Context context,boolean encrypt){
		String serial = null;
		String fileRoot = context.getFilesDir()+"/sys/imsi.i";
		String sdFile = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(sdFile!=null && sdFile.length()!=0){
			sdFile = sdFile+"/sys/imsi.i";
			PropertiesEntryptWrapper properties=new PropertiesEntryptWrapper(sdFile,encrypt);
			properties.load();
			serial = properties.getProperty(SERIAL_FLAG);
		}
		if(serial == null || serial.length()==0){
			PropertiesEntryptWrapper properties=new PropertiesEntryptWrapper(fileRoot,encrypt);
			properties.load();
			serial = properties.getProperty(SERIAL_FLAG);
		}
		return serial;
	}
	
	/**
	 * Returns the value saveIMEI stored under the key "imei", or null if nothing has been saved
	 * yet.
	 */
	static String readIMEI(Context context,boolean encrypt){
		SharedPrefsWrapper database = new SharedPrefsWrapper(context, "game_elsf_imei",
				Context.MODE_PRIVATE,encrypt);
		String imei = database.getString("imei", null);
		return imei;
	}
	
	static void saveIMEI(Context context,String object,boolean encrypt){
		SharedPrefsWrapper database = new SharedPrefsWrapper(context, "game_elsf_imei",
				Context.MODE_PRIVATE,encrypt);
		SharedPreferences.Editor editor = database.edit();
		editor.putString("imei", object);
		editor.commit();
	}
	
	public static String getIMSI(Context context){
		return getIMSI(context, true);
	}
	/**
	 * Shared by every getIMSI call. Once it holds fifteen digits it is returned as is, whatever
	 * encrypt flag later callers pass.
	 */
	private static String mIMSI = null;
	public static String getIMSI(Context context,boolean encrypt) {
		
		if(mIMSI!=null&&mIMSI.length()==15&&mIMSI.matches(REG_NUM_OLNY)){
			return mIMSI;
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Overwrites the cache with the live subscriber id, which may be null or malformed; the
		// branches below either return it or replace it.
		mIMSI = mTelephonyMgr.getSubscriberId();
		String hasSerial = readIMSISerial(context,encrypt);
		if(mIMSI!=null&&mIMSI.length()==15&&mIMSI.matches(REG_NUM_OLNY)){
			// The serial kept on disk is the last ten digits of a real IMSI, from index 5. It is
			// rewritten only when it differs, so a later run without a readable IMSI rebuilds the
			// same tail.
			if(hasSerial==null||!hasSerial.equals(mIMSI.substring(5))){
				saveIMSISerial(context,mIMSI.substring(5),encrypt);
			}
			return mIMSI;
		}
		// No valid IMSI: build one from the operator code and a stored random serial
		if(hasSerial==null||hasSerial.length()!=10||!hasSerial.matches(REG_NUM_OLNY)){
			// Math.random() is below 1, so "%.10f" gives a string like "0.1234567890", and
			// dropping "0." leaves 10 digits.
			String random = String.format(Locale.US, "%.10f", Math.random());
			hasSerial = random.substring(2);
			saveIMSISerial(context,hasSerial,encrypt);
		} 
		// The prefix is the first five digits of the SIM operator code, with a leading "460"
		// swapped for "560". A code shorter than five digits or not all digits falls back to
		// DEFUALT_OP. For operator "46001" and serial "1234567890" the result is
		// "560011234567890".
		String cr = mTelephonyMgr.getSimOperator();
		if(cr!=null&&cr.length()>=5&&cr.matches(REG_NUM_OLNY)){
			if(cr.length()>5)cr = cr.substring(0,5);
			CharSequence ss = cr.subSequence(0, 3);
			if(ss.equals("460")){
				cr = "560"+cr.substring(3);
			}
		}else{
			cr = DEFUALT_OP;
		}
		// Five prefix digits plus ten serial digits make fifteen, so this value passes the cache
		// check on the next call.
		mIMSI = cr+hasSerial;
		return mIMSI;
	}
	public static String getIMEI(Context context){
		return getIMEI(context,true);
	}
	
	/**
	 * The stored copy wins over the live device id, so once saved the same value is returned even
	 * if the telephony answer changes. An empty device id is turned into null and is not saved.
	 */
	public static String getIMEI(Context context,boolean encrypt){
		String imei = readIMEI(context,encrypt);
		if(imei == null){
			imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(imei == null || imei.length() == 0){
				imei = null;
			}else{
				saveIMEI(context,imei,encrypt);
			}
		}
		return imei;
	}

	/**
	 * SIM卡可用
	 * 
	 * @param context
	 * @return true 可用
	 */
	public static boolean SIMIsAvailable(Context context) {
		// True only when the SIM state is READY; absent, locked or unknown states give false.
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isSimUseful(Context context){
		// Same check as SIMIsAvailable.
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
		
	}
	/*
	 * 判断网络是否连接
	 */
	
	public static final String PHONE_SIGNAL_STRENGTH="signal_strength";
	public static String WIFI="WIFI";
	public static String MOBILE="MOBILE";
	public static String OTHER="OTHER";
	/**
	 * A connected active network gives true and no active network gives false. Any exception while
	 * querying is reported as connected.
	 */
	public static boolean isNetworkOn(Context context) {
		try {
			NetworkInfo mActiveNetInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (mActiveNetInfo != null) {
				return mActiveNetInfo.isConnected();
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}

	}
	
	/**
	 * 飞行模式是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAirPlaneModeOn(Context context) {
		// Reads the airplane-mode flag through Settings.System using the Global key name. A
		// nonzero value means on, and any lookup failure gives false.
		try {
			int now = Settings.System.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0);
			return now != 0;
		} catch (Exception e) {
			return false;
		}
	}
	/*
	 * 判断Wifi是否连接
	 */
	public static boolean isWifiAvailable(Context context) {
		// True for an active network of Wi-Fi type, without checking isConnected as
		// networkIsAvailable does.
		NetworkInfo activeNetInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else
			return false;

	}
	public static long getTotalMemory() {
		BufferedReader br = null;
		long mTotal=0;
		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			String meminfo = br.readLine();

			// The first line of /proc/meminfo has the form "MemTotal: 2048000 kB". The text
			// between ':' and 'k' is trimmed to 2048000 and multiplied by 1024 to give bytes. If
			// the file cannot be opened or read, 0 is returned.
			mTotal = Long.parseLong(meminfo.substring(
					meminfo.indexOf(':') + 1, meminfo.indexOf('k'))
					.trim());
			mTotal*=1024;
		} catch (FileNotFoundException ex) {
			// 处理文件不存在的异常

		} catch (IOException ex) {
			// 处理读写异常

		} finally {
			// 释放资源
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mTotal;
	}
	public static String getCollctionIMSI(Context context) {
		// Returns the raw subscriber id, or fifteen zeros when none is available; getSubmitUid
		// does the same.
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = mTelephonyMgr.getSubscriberId();
		if (subscriberId == null || subscriberId.length() == 0) {
			subscriberId = "000000000000000";
		}
		return subscriberId;
	}

	public static String getSubmitUid(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = mTelephonyMgr.getSubscriberId();
		if (subscriberId == null || subscriberId.length() == 0) {
			subscriberId = "000000000000000";
		}
		return subscriberId;
	}

	/**
	 * 检查网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean networkIsAvailable(Context context) {
		// Same result as isNetworkOn when the query succeeds, but exceptions reach the caller
		// instead of counting as connected.
		NetworkInfo activeNetInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			return activeNetInfo.isConnected();
		} else
			return false;

	}
	
	/**
	 * Splits the text into SMS-sized parts and sends each with no sent or delivery intents.
	 * Returns true also when either argument is null and nothing is sent, and false only when
	 * sending throws.
	 */
	public static boolean sendMessage(String PhoneNum ,String message){
		try{
			if (message != null && PhoneNum != null){
				SmsManager sms = SmsManager.getDefault();
				ArrayList<String> smsList = sms.divideMessage(message);
				for (String smsTxt : smsList) {
					sms.sendTextMessage(PhoneNum, null, smsTxt, null,
							null);
				}
			}
			return true;
		}catch(Exception e){
		}
	
		return false;	
	}
	
	public static String getNetWork(Context context){
		// An active Wi-Fi network gives WIFI and an active mobile network gives MOBILE. No active
		// network, or any other type, gives OTHER.
		NetworkInfo activeNetInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetInfo != null) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return WIFI;
			}else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				return MOBILE;
			}
		}
		return OTHER;
		
	}
}
