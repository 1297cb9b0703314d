/*
 * Converts a notification between a flat string and a Notify object. buildNotifyStr joins title,
 * content, action and params as key:value pairs separated by ';'. buildNotify splits such a string
 * back into Notify setters. verifyNotify checks the required fields before the notify is used.
 */
package com.pelneren.qkmedia.data;

import android.text.TextUtils;

import com.pelneren.base.trace.Logger;

public class NotifyBuilder {

	private static final String comp = "NotifyBuilder";
	/**
	 * The builder and the parser share this separator, so changing it changes both sides together.
	 */
	static String seporater = ";";

	/**
	 * 将字符串解析成Notify
	 * @param str
	 * @return
	 */
	public static Notify buildNotify(String str){
		Notify notify = new Notify();
		// A null input still returns a new empty Notify rather than null, after the error is
		// logged.
		if(str==null){
			Logger.logE(comp, "log_push", " error : buildNotify str==null");
		}else{
			// Each pair is split only on its first ':', so a value may contain ':', but a ';'
			// inside a value starts a new pair. For example, "title:a:b;content:x" gives the title
			// "a:b" and the content "x". Unknown keys are skipped.
			String[] ary = str.split(seporater);
			for (String s : ary) {
				String[] strAry = s.split(":",2);
				if(strAry[0].equals("title")){
					notify.setTitle(strAry[1]);
				}else if(strAry[0].equals("content")){
					notify.setContent(strAry[1]);			
				}else if(strAry[0].equals("action")){
					notify.setAction(strAry[1]);
				}else if(strAry[0].equals("params")){
					notify.setParams(strAry[1]);		
				}
			}
		}
		return notify;
	}

	/**
	 * 根据需求将字符串打包
	 * */
	public static String buildNotifyStr(String title, String content,
			String action, String params) {
		// Null arguments become the text "null" through string concatenation, and the parser reads
		// that text back as the value.
		String msg = "title:" + title + seporater + "content:" + content
				+ seporater + "action:" + action + seporater + "params:" + params;
		return msg;
	}

	/**
	 * 验证Notify各个域是否存在
	 * @param notify
	 * @return
	 */
	public static boolean verifyNotify(Notify notify) {
		boolean retVal = false;
		// params is not checked, so a notify with empty params still passes when title, content
		// and action are non-empty.
		if (null != notify
				&& !TextUtils.isEmpty(notify.title) 
				&& !TextUtils.isEmpty(notify.content)
				&& !TextUtils.isEmpty(notify.action)) {
			retVal = true;
		} else {
			Logger.logE("Notify", "log_push", "sendPushNotify->error format of push");
		}
		return retVal;
	}

}
