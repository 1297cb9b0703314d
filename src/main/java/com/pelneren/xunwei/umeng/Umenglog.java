/*
 * Records analytics events through MobclickAgent, one public static method per user action, each
 * sending its own event key with the application context held in a static field. Every method
 * writes a local info line first, then sends the event. Any exception is caught so an analytics
 * failure never reaches the caller, and the message and stack trace are printed only when
 * RequestHelper.isTestUrl is set. clickActivityImage is the one method that attaches attributes to
 * its event.
 */
package com.pelneren.xunwei.umeng;

import android.content.Context;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.xunwei.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Umenglog {
	/**
	 * Read once when the class is first loaded, and used by every event call that follows.
	 */
	public static Context context = MyApplication.getInstance();
	private static final String TAG = "UmengLog";

	/**
	 * Each event key sits just before the method that sends it, and these strings are the event
	 * ids the analytics side receives.
	 */
	private static final String KEY_PLAY_START_VIDEO = "play_start_video";
	public static void playLoadingVideo() {
		try {
			Logger.i(TAG, "log_umeng", "播放介绍视频");
			MobclickAgent.onEvent(context, KEY_PLAY_START_VIDEO);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			// Outside test builds the failure is reduced to the fixed "exception" line, without
			// message or stack trace.
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private static final String KEY_CLICK_BUS = "click_bus";
	public static void ClickBusIcon() {
		try {
			Logger.i(TAG, "log_umeng", "点击BUS图标");
			MobclickAgent.onEvent(context, KEY_CLICK_BUS);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private static final String KEY_SHOW_MAIN = "show_main";
	public static void showMain() {
		try {
			Logger.i(TAG, "log_umeng", "显示主页");
			MobclickAgent.onEvent(context, KEY_SHOW_MAIN);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * The key string is spelled as it stands, and changing it would start a separate event id.
	 */
	private static final String KEY_REFLASH_MAIN = "reflash_main";
	public static void refreshMain() {
		try {
			Logger.i(TAG, "log_umeng", "刷新主页");
			MobclickAgent.onEvent(context, KEY_REFLASH_MAIN);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private static final String KEY_SHOW_FOOD = "show_food";
	public static void showFlavorInfo() {
		try {
			Logger.i(TAG, "log_umeng", "显示味道");
			MobclickAgent.onEvent(context, KEY_SHOW_FOOD);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private static final String KEY_SHOW_FOOD_FOUNDER = "show_food_founder";
	public static void showFlavorFounder() {
		try {
			Logger.i(TAG, "log_umeng", "显示寻味师主页");
			MobclickAgent.onEvent(context, KEY_SHOW_FOOD_FOUNDER);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private static final String KEY_CLICK_MINE = "click_mine";
	public static void clickMine() {
		try {
			Logger.i(TAG, "log_umeng", "点击我的页面");
			MobclickAgent.onEvent(context, KEY_CLICK_MINE);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * The constant's name() is sent as the "from" attribute value, so renaming a constant changes
	 * the recorded data.
	 */
	public enum ActivityFrom {
		homepage,flavorInfo
	}
	private static final String KEY_CLICK_ACTIVITY = "click_activity";
	/**
	 * Sends the event with an attribute map, for example title "Spring" and from flavorInfo, which
	 * becomes {title=Spring, from=flavorInfo}.
	 */
	public static void clickActivityImage(String title,ActivityFrom from) {
		try {
			Logger.i(TAG, "log_umeng", "点击活动图 title={},from", title,from);
			HashMap<String, String> map = new HashMap<String, String>();
			// The title is put in even when it is null, while "from" below is left out entirely
			// when the caller passes null.
			map.put("title", title);
			if(from != null)
			   map.put("from", from.name());
			MobclickAgent.onEvent(context, KEY_CLICK_ACTIVITY, map);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private static final String KEY_SHOW_ACTIVITY = "show_activity";
	/**
	 * Only the title is taken, and the event below goes out with its key alone.
	 */
	public static void showActivityPage(String title) {
		try {
			Logger.i(TAG, "log_umeng", "展示活动页 title={}", title);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", title);
			MobclickAgent.onEvent(context, KEY_SHOW_ACTIVITY);
		} catch (Exception e) {
			Logger.e(TAG, "log_umeng_log", "exception");
			if (RequestHelper.isTestUrl && e != null) {
				Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
