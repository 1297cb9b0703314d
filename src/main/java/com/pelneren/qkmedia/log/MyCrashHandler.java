/*
 * Crash reporter installed as the process-wide default uncaught-exception handler when the class
 * is initialized. It keeps the previously installed handler. On a crash it gathers package version
 * and device details into mDeviceInfos and renders them with the stack traces. When external
 * storage is mounted, it writes the result to a file named by time under the client root's crash
 * folder. It then hands the exception to the previous handler so that handler still runs.
 */
package com.pelneren.qkmedia.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.util.PhoneHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "MyCrashHandler";
	
	/**
	 * Created eagerly, so the first reference to the class, such as getInstance, installs the
	 * handler; MyApplication must already be available then.
	 */
	private static MyCrashHandler sInstance = new MyCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext = null;
	/**
	 * Reused across calls; collectDeviceInfo overwrites keys with the same name, so values stay
	 * current rather than accumulating.
	 */
	private Map<String, String> mDeviceInfos = new HashMap<String, String>();
	/**
	 * File names follow this pattern plus ".txt", with one-second resolution.
	 */
	private DateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private MyCrashHandler() {
		init();
	}

	public static MyCrashHandler getInstance() {
		return sInstance;
	}

	private void init() {
		mContext = MyApplication.getInstans();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Save first, then forward, so the report exists before the previous handler runs.
	 */
	@Override
	public void uncaughtException(Thread arg0, Throwable ex) {
		Logger.logI(TAG, "log_crash", " catch a exception");

		handleException(ex);

		mDefaultHandler.uncaughtException(arg0, ex);
	}

	private boolean handleException(Throwable ex) {

		// A null throwable writes nothing and returns false; otherwise device info is gathered and
		// the report saved, returning true.
		if (ex == null) {
			Logger.logE(TAG, "log_crash", " handleException exception == null return");
			return false;
		}

		collectDeviceInfo(mContext);

		saveCrashInfo2File(ex);

		return true;
	}

	public void collectDeviceInfo(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			// If the package lookup fails, the version keys are simply not added (or keep earlier
			// values); the OS, memory, model and brand entries below are still recorded. A null
			// versionName is stored as the text "null".
			pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				mDeviceInfos.put("versionName", versionName);
				mDeviceInfos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logE(TAG, "log_crash", " get client package error in connectDeviceInfo");
		}

		mDeviceInfos.put("OSversion", PhoneHelper.getOSVersion());
		mDeviceInfos.put("TotalMemory", PhoneHelper.getTotalMemory() + "");
		// Available memory is read through mContext, not the ctx parameter.
		mDeviceInfos.put("AvailableMemory", PhoneHelper.getAvailableMemory(mContext) + "");
		mDeviceInfos.put("Model", PhoneHelper.getModel());
		mDeviceInfos.put("BRAND", Build.BRAND);
		
	}


	private String saveCrashInfo2File(Throwable ex) {
		
		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is unspecified, so the key=value lines can appear in any order
		// before the stack traces.
		for (Map.Entry<String, String> entry : mDeviceInfos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the cause chain, printing each cause's trace after the top one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String info = writer.toString();
		sb.append(info);
		try {
			System.currentTimeMillis();
			String time = mFormatter.format(new Date());
			String fileName = time + ".txt";
			// When external storage is not mounted nothing is written, yet the file name is still
			// returned; an exception while writing is logged and returns null.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
				String crashDir = ClientManager.getInstance().getRootDir() +"/crash/" ;
				File dir = new File(crashDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(crashDir + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
				Logger.logI(TAG, "log_crash", "save crash to={}",crashDir + fileName);
			}
			return fileName;
		} catch (Exception e) {
			Logger.logE(TAG, "log_crash", " saveCrashInfo2File error" + e);
			e.printStackTrace();
		}
		return null;
	}

}
