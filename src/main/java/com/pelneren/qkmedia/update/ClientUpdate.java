package com.pelneren.qkmedia.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.StringHelper;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the server's ver.txt against the installed version and starts the update download.
 * ver.txt is JSON with the fields of UpdateVerInfo, for example
 * {"version":"2.1.0","apkUrl":"http://host/qkmedia/client/qkmedia_2.1.0.apk",
 * "description":"...","isForceUpdate":false}.
 */
public class ClientUpdate {
	private static final String TAG = "ClientUpdate";
	private static final String PREFERENCE_NAME = "client_update";
	private static final String KEY_IGNORE_VERSION = "ignore_version";
	private static final String KEY_LOOK_UP_VERSION = "look_up_version";
	private static final int TIMEOUT = 15 * 1000;

	public enum CheckState {
		hasNewVersion, noNewVersion, networkErr, ignoreThisVersion
	}

	public interface ClientUpdateListener {
		void checkListener(UpdateVerInfo info, CheckState state);
	}

	private final Context mContext;
	private volatile ClientUpdateListener mListener;

	public ClientUpdate(Context context, ClientUpdateListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	/**
	 * Fetches ver.txt on a pool thread and reports the result to the listener on that thread. A
	 * check the user started (manual) reports a newer version as new even when it was ignored; the
	 * automatic check reports it as ignoreThisVersion. A failed or unreadable fetch reports
	 * networkErr with no info.
	 */
	public void checkVersion(final boolean manual) {
		ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				UpdateVerInfo info = null;
				CheckState state;
				try {
					info = requestVerInfo(RequestHelper.DIFI_CLIENT_VERSION_CHECK);
					state = getCheckState(mContext, info, manual);
				} catch (Exception e) {
					Logger.logE(TAG, Consts.LOG_CLIENT_UPDATE, "checkVersion->exception={}", e.getMessage());
					info = null;
					state = CheckState.networkErr;
				}
				Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE, "checkVersion->state={}", state);
				ClientUpdateListener listener = mListener;
				if (listener != null) {
					listener.checkListener(info, state);
				}
			}
		});
	}

	/**
	 * A check still running when this is called reports to nobody.
	 */
	public void clearListener() {
		mListener = null;
	}

	static UpdateVerInfo requestVerInfo(String url) throws IOException {
		HttpURLConnection conn = getHttpURLConnection(url);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("ver.txt http " + code);
			}
			InputStream in = conn.getInputStream();
			String text;
			try {
				text = new String(UtilHelper.readDataFromStream(in), "UTF-8");
			} finally {
				in.close();
			}
			UpdateVerInfo info = new Gson().fromJson(text, UpdateVerInfo.class);
			if (info == null || TextUtils.isEmpty(info.version) || TextUtils.isEmpty(info.apkUrl)) {
				throw new IOException("ver.txt has no version or apkUrl");
			}
			return info;
		} finally {
			conn.disconnect();
		}
	}

	static CheckState getCheckState(Context context, UpdateVerInfo info, boolean manual)
			throws PackageManager.NameNotFoundException {
		String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		// the project's own dotted comparison: "1.10" is newer than "1.9", "2.0" equals "2.0.0"
		if (!StringHelper.compareVersion(info.version, installed)) {
			return CheckState.noNewVersion;
		}
		if (!manual && info.version.equals(getPreferences(context).getString(KEY_IGNORE_VERSION, null))) {
			return CheckState.ignoreThisVersion;
		}
		return CheckState.hasNewVersion;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, 0);
	}

	/**
	 * True once the user has seen this version's update in settings.
	 */
	public static boolean isLookUpUpdate(Context context, String version) {
		return version != null && version.equals(getPreferences(context).getString(KEY_LOOK_UP_VERSION, null));
	}

	public static void setLookUpUpdate(Context context, String version) {
		getPreferences(context).edit().putString(KEY_LOOK_UP_VERSION, version).commit();
	}

	/**
	 * Only one version is ignored at a time: ignoring a version replaces the one ignored before,
	 * and un-ignoring clears it only if it is that version.
	 */
	public static void setIgnore(Context context, String version, boolean ignore) {
		SharedPreferences sp = getPreferences(context);
		if (ignore) {
			sp.edit().putString(KEY_IGNORE_VERSION, version).commit();
		} else if (version != null && version.equals(sp.getString(KEY_IGNORE_VERSION, null))) {
			sp.edit().remove(KEY_IGNORE_VERSION).commit();
		}
	}

	/**
	 * Hands the version to ClientUpdateService, which downloads and installs it.
	 */
	public static void startUpdate(Context context, UpdateVerInfo info) {
		Intent intent = new Intent(context, ClientUpdateService.class);
		intent.putExtra("info", info);
		context.startService(intent);
	}

	/**
	 * Logs an update step: 0 the dialog was shown, 1 update was clicked, 2 the package was
	 * downloaded.
	 */
	public static void addUpdateLog(Context context, int action, String version) {
		ActionLog.getInstance().updateClient(action, version);
	}

	/**
	 * An unconnected GET connection with the client's timeouts; callers add headers such as Range
	 * and connect.
	 */
	public static HttpURLConnection getHttpURLConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
