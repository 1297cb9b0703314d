package com.pelneren.qkad.base.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneren.qkad.base.crypt.UtilsCrypt;

import java.util.Set;

/**
 * A SharedPreferences file whose values, with encryption on, are stored enciphered as text.
 */
public class SharedPrefsWrapper {
	private final SharedPreferences mPrefs;
	private final boolean mEncrypt;

	public SharedPrefsWrapper(Context context, String name, int mode, boolean encrypt) {
		mPrefs = context.getSharedPreferences(name, mode);
		mEncrypt = encrypt;
	}

	public SharedPreferences.Editor edit() {
		return mEncrypt ? new EncryptEditor(mPrefs.edit()) : mPrefs.edit();
	}

	public String getString(String key, String defValue) {
		if (!mEncrypt) {
			return mPrefs.getString(key, defValue);
		}
		String value = mPrefs.getString(key, null);
		return value == null ? defValue : UtilsCrypt.decryptStr(value);
	}

	public long getLong(String key, long defValue) {
		if (!mEncrypt) {
			return mPrefs.getLong(key, defValue);
		}
		String value = getString(key, null);
		return value == null ? defValue : Long.parseLong(value);
	}

	/**
	 * Stores each value as its enciphered text.
	 */
	private static class EncryptEditor implements SharedPreferences.Editor {
		private final SharedPreferences.Editor mEditor;

		EncryptEditor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		@Override
		public SharedPreferences.Editor putString(String key, String value) {
			if (value == null) {
				mEditor.remove(key);
			} else {
				mEditor.putString(key, UtilsCrypt.encryptStr(value));
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
			throw new UnsupportedOperationException("string sets are not enciphered");
		}

		@Override
		public SharedPreferences.Editor putInt(String key, int value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putLong(String key, long value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putFloat(String key, float value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putBoolean(String key, boolean value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor remove(String key) {
			mEditor.remove(key);
			return this;
		}

		@Override
		public SharedPreferences.Editor clear() {
			mEditor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return mEditor.commit();
		}

		@Override
		public void apply() {
			mEditor.apply();
		}
	}
}
