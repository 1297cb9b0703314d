/*
 * Holds one logged event: time, action, session, resource id, state, app and two extra fields.
 * Constructors store time in seconds and replace a missing session with defaultSS. writeToParcel
 * and readFromParcel use the same field order, which differs from the constructor's parameter
 * order; both must change together or stored entries will be misread.
 */
package com.pelneren.qkmedia.log;

import android.text.TextUtils;

import com.pelneren.qkad.base.log.LogParcel;
import com.pelneren.qkad.base.log.LogParcelableI;

public class LogResource implements LogParcelableI {
	
	/**
	 * Stored in ss whenever the session passed in is null or empty, as TextUtils.isEmpty checks
	 * both.
	 */
	public static final String defaultSS = "00000000000000000000000000000000";

	public static final String ACTION_DO = "Do";
	public static final String ACTION_ACCEPT = "Accept";
	public static final String ACTION_GET_TIME = "GetTime";
	public static final String ACTION_SHOW_AD = "showAd";
	public static final String ACTION_CLICK_AD = "clickAd";
	public static final String ACTION_DOWNLOAD = "Download";
	public static final String ACTION_INSTALL = "Install";
	public static final String ACTION_RUN_APP = "runApp";
	public static final String ACTION_UPDATE = "Update";

	public static final String ACTION_CLICK_DIANPING_SHOP = "click_dianping_shop";
	public static final String ACTION_CLICK_FOOD = "click_food";
	public static final String ACTION_CLICK_FOOD_INFO = "click_food_info";
	public static final String ACTION_CLICK_MOD = "click_mod";
	public static final String ACTION_TIPS_DIFI_SIGNAL = "signal";
	public static final String ACTION_ACTIVE = "active";

	long time;// 发生时间（秒）
	String action;// 动作
	String ss;// 当前用户 session
	String id;// 资源 id
	int state;// 触发事件当时的状态值
	String app;// 应用标识符
	String extra;// 预留字段 1
	String extra2;// 预留字段 2
	
	/**
	 * Seven-argument form; extra2 defaults to "-".
	 */
	public LogResource(long time, String action, String ss, String id, int state, String app, String extra) {
		this(time, action, ss, id, state, app, extra, "-");
	}
	
	public LogResource(long time, String action, String ss, String id, int state, String app, String extra, String extra2) {
		super();
		// Integer division truncates to whole seconds, for example 12,345 ms becomes 12.
		this.time = time / 1000;
		if (TextUtils.isEmpty(ss)) {
			this.ss = defaultSS;
		}else {
			this.ss = ss;
		}
		this.action = action;
		this.id = id;
		this.state = state;
		this.app = app;
		this.extra = extra;
		this.extra2 = extra2;
	}

	@Override
	public void writeToParcel(LogParcel log) {
		log.writeLong(time);
		log.writeString(ss);
		log.writeString(action);
		log.writeString(id);
		log.writeInt(state);
		log.writeString(app);
		log.writeString(extra);
		log.writeString(extra2);
	}

	/**
	 * Fills re rather than this, so re must be a LogResource or the cast throws. Reads must follow
	 * writeToParcel's order exactly.
	 */
	@Override
	public void readFromParcel(LogParcelableI re, LogParcel log) {
		((LogResource) re).time = log.readLong();
		((LogResource) re).ss = log.readString();
		((LogResource) re).action = log.readString();
		((LogResource) re).id = log.readString();
		((LogResource) re).state = log.readInt();
		((LogResource) re).app = log.readString();
		((LogResource) re).extra = log.readString();
		((LogResource) re).extra2 = log.readString();
	}

	@Override
	public String toString() {
		// This text is written to the local log file and to Logger by ActionLog's write handling.
		return "LogResource [time=" + time + ", ss=" + ss + ", action=" + action + ", id=" + id + ", state=" + state + ", app=" + app + ", extra=" + extra+ ", extra2=" + extra2 + "]";
	}
}
