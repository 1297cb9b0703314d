package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push notification payload, built by NotifyBuilder from "title:..;content:..;action:..;params:..".
 */
public class Notify implements Parcelable {
	public String title;
	public String content;

	public String action;
	public String params;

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

	public Notify(String title, String content, String action, String params) {
		this.title = title;
		this.content = content;
		this.action = action;
		this.params = params;
	}

	/**
	 * Reads title, content, action, params, the order writeToParcel writes them.
	 */
	public Notify(Parcel src) {
		setTitle(src.readString());
		setContent(src.readString());
		setAction(src.readString());
		setParams(src.readString());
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

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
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
		out.writeString(params);
	}
}
