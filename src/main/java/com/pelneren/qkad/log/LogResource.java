/*
 * Builds one ad event log record and carries it through LogParcel. The constructor stamps the
 * time, normalizes the device id, the ad action and its extra, and reads the host app version.
 * writeToParcel and readFromParcel then move the record and must keep the same field order. The
 * ACTION_* codes pick the event kind, and the int constants give action_extra values for click,
 * download and install events.
 */
package com.pelneren.qkad.log;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelneren.qkad.base.log.LogParcel;
import com.pelneren.qkad.base.log.LogParcelableI;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.Trace;

public class LogResource implements LogParcelableI {
    public static final String ACTION_SHOW = "s";
    public static final String ACTION_CLICK = "c";
    public static final String ACTION_DOWNLOAD = "d";
    public static final String ACTION_INSTALL = "i";
    public static final String ACTION_RUN = "r";

    /**
     * Device id stored when the runtime holds no id or still holds the literal "default_id".
     */
    private static final String DEFUALT = "00000000";
    /**
     * Every constructed record carries this in ss.
     */
    private static final String defaultSS = ".";
    /**
     * Written in place of a null ad action, and in place of the extra for "url" actions.
     */
    private static final String NULL = ".";

    public static final int URL_CLICK_START = 0;
    public static final int URL_CLICK_OVER = 1;

    /**
     * 1：确定
     * 0：取消
     */
    public static final int CLICK_OK = 1;
    public static final int CLICK_CANCLE = 0;
    
    /**
     * 1:暂停
     * 0:开始
     * 2:下载成功
     * 3:下载失败
     */
    public static final int DOWNLOAD_PAUSE = 1;
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FAILED = 3;
    
    /**
     * 0：开始安装
     * 1：安装成功
     */
    public static final int INSTALL_SHOW_TIP = 0;
    public static final int INSTALL_SUCCESS = 1;

    long time;
    String id;
    String loc;
    int locIndex;
    String action;
    int action_extra;
    String adAction;
    String adAction_extra;
    String ss;
    String deviceId;
    String clientVersion;
    String adVersion;
    private String adType;

    /**
     * Reads versionName of the application context's own package. If the package manager throws
     * NameNotFoundException, the trace is logged and an empty string is returned so the
     * constructor still completes.
     */
    private String getHostVersion() {
        Context mContext = PlatformRunTime.getInstance().getContext().getApplicationContext();
        String v;
		try {
			v = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Trace.printStackTrace(e);
			v = "";
		}

        return v;
    }

    /**
     * Tested against the raw adAction argument, before the null substitution. For adAction "url"
     * with extra "page1" the record stores "."; any other action keeps its extra, null included.
     */
    private String getAdActionExtra(String _adAction,String _adAction_extra){
        return "url".equals(_adAction)?NULL:_adAction_extra;
    }

    /**
     * changeTime is stored as locIndex. time comes from System.currentTimeMillis here, so it marks
     * when the record was built, not when it was parcelled.
     */
    public LogResource(String id,String loc , int changeTime,String action,int actionExtra,
                       String adAction,String adActionExtra, String adType) {
        this.id = id;
        this.loc = loc;
        this.locIndex = changeTime;
        this.action = action;
        this.action_extra = actionExtra;
        this.adAction = (adAction==null?NULL:adAction);
        this.adAction_extra = getAdActionExtra(adAction,adActionExtra);
        this.time = System.currentTimeMillis();
        String rawDeviceId = PlatformRunTime.getInstance().getRunTimeData().mDeviceId.get();
        // Both a null id and the literal "default_id" count as no device id.
        if (rawDeviceId == null || rawDeviceId.equals("default_id")) {
            deviceId = DEFUALT;
        } else {
            deviceId = getDeviceId(rawDeviceId);
        }
        this.adType = adType;
        ss = defaultSS;
        clientVersion = getHostVersion();
        adVersion = "1.1";
    }

    /**
     * Strips every colon and upper-cases the rest, e.g. "a1:b2:c3" becomes "A1B2C3".
     */
    private String getDeviceId(String id) {
        id = id.replace(":", "");
        return id.toUpperCase();
    }

    @Override
    public void readFromParcel(LogParcelableI dest, LogParcel source) {
        time = source.readLong();
        id = source.readString();
        loc = source.readString();
        locIndex = source.readInt();
        action = source.readString();
        action_extra = source.readInt();
        adAction = source.readString();
        adAction_extra = source.readString();
        ss = source.readString();
        deviceId = source.readString();
        adType = source.readString();
        clientVersion = source.readString();
        adVersion = source.readString();
    }
    @Override
    public String toString() {
        // ss and adType are left out of this text.
        String s= String.format("LogRes[time:%s,id:%s,loc:%s,locIndex:%d,action:%s,action_extra:%d,adAction:%s,adAction_extra:%s,deviceId:%s,clientVersion:%s,adVersion:%s]",
        		time,id,loc,locIndex,action,action_extra,adAction,adAction_extra,deviceId,clientVersion,adVersion);
    	return s;
    }
    @Override
    public void writeToParcel(LogParcel dest) {
        dest.writeLong(time);
        dest.writeString(id);
        dest.writeString(loc);
        dest.writeInt(locIndex);
        dest.writeString(action);
        dest.writeInt(action_extra);
        dest.writeString(adAction);
        dest.writeString(adAction_extra);
        dest.writeString(ss);
        dest.writeString(deviceId);
        dest.writeString(adType);
        dest.writeString(clientVersion);
        dest.writeString(adVersion);
    }
}
