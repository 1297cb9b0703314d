package com.pelneren.qkad.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a {@link JSONParcelableI} into JSON text and back: the object writes and reads its values
 * by key.
 */
public class JSONParcel {
	private JSONObject mJson = new JSONObject();

	/**
	 * The object's values as JSON text, or null when it cannot write them.
	 */
	public String marsh(JSONParcelableI parcelable) {
		mJson = new JSONObject();
		try {
			parcelable.writeToParcel(this);
		} catch (JSONException e) {
			return null;
		}
		return mJson.toString();
	}

	/**
	 * Fills the object from JSON text; false when there is no text or it cannot be read.
	 */
	public boolean unmarsh(JSONParcelableI parcelable, String json) {
		if (json == null) {
			return false;
		}
		try {
			mJson = new JSONObject(json);
			parcelable.readFromParcel(this);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	public int readInt(String key) throws JSONException {
		return mJson.getInt(key);
	}

	public long readLong(String key) throws JSONException {
		return mJson.getLong(key);
	}

	public float readFloat(String key) throws JSONException {
		return (float) mJson.getDouble(key);
	}

	public double readDouble(String key) throws JSONException {
		return mJson.getDouble(key);
	}

	public String readString(String key) throws JSONException {
		return mJson.getString(key);
	}

	public void writeInt(String key, int value) throws JSONException {
		mJson.put(key, value);
	}

	public void writeLong(String key, long value) throws JSONException {
		mJson.put(key, value);
	}

	public void writeFloat(String key, float value) throws JSONException {
		mJson.put(key, (double) value);
	}

	public void writeDouble(String key, double value) throws JSONException {
		mJson.put(key, value);
	}

	public void writeString(String key, String value) throws JSONException {
		mJson.put(key, value);
	}
}
