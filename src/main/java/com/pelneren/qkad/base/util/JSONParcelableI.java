package com.pelneren.qkad.base.util;

import org.json.JSONException;

/**
 * An object that writes itself to, and reads itself back from, a {@link JSONParcel}.
 */
public interface JSONParcelableI {
	void readFromParcel(JSONParcel parcel) throws JSONException;

	void writeToParcel(JSONParcel parcel) throws JSONException;
}
