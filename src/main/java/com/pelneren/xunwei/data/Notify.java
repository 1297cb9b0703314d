/*
 * Holds title, content, action and param strings, can be parcelled, and reports through isValid
 * whether the first three are set. The string constants hold fixed text for keys and actions;
 * nothing in this class reads them.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Notify implements Parcelable {
	public String title;
	public String content;

	public String action;
	public String param;

	public static final String TITLE = "title";
	public static final String CONTENT = "content";

	public static final String ACTION = "action";
	public static final String ACTION_FLAVOR = "flavor";
	public static final String ACTION_TOPIC = "topic";
	public static final String ACTION_WEB = "web";

	public static final String PARAM = "param";

	public static final Parcelable.Creator<Notify> CREATOR = new Parcelable.Creator<Notify>() {
		public Notify createFromParcel(Parcel src) {
			return new Notify(src);
		}

		public Notify[] newArray(int size) {
			return new Notify[size];
		}
	};

	public Notify() {
	}

	/**
	 * Assigns fields directly, so nulls and empty strings pass through until isValid is called.
	 */
	public Notify(String title, String content, String action, String params) {
		this.title = title;
		this.content = content;
		this.action = action;
		this.param = params;
	}

	/**
	 * Reads through the setters in title, content, action, param order, which matches
	 * writeToParcel.
	 */
	public Notify(Parcel src) {
		setTitle(src.readString());
		setContent(src.readString());
		setAction(src.readString());
		setParam(src.readString());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String value) {
		content = value;
	}

	public String getContent() {
		return content;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(content);
		out.writeString(action);
		out.writeString(param);
	}

	/**
	 * Builds key:value pairs split by semicolons, e.g. title:Hi;content:Body;action:web;param:null
	 * when param is unset.
	 */
	public String toString() {
		String ret = "";
		ret += "title:" + title + ";";
		ret += "content:" + content + ";";
		ret += "action:" + action + ";";
		ret += "param:" + param;
		return ret;
	}

	/**
	 * TextUtils.isEmpty is true for null or zero length, so a missing title, content or action
	 * fails, while param may be empty. Example: title "Hi", content "x", action "" gives false.
	 */
	public boolean isValid() {
		boolean ret = true;

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(action)) {
			ret = false;
		}

		return ret;
	}
}
