package com.pelneren.wrapper;

import android.content.Context;

/**
 * The old package's name for {@link com.pelneren.qkad.base.wrapper.SharedPrefsWrapper}.
 */
public class SharedPrefsWrapper extends com.pelneren.qkad.base.wrapper.SharedPrefsWrapper {

	public SharedPrefsWrapper(Context context, String name, int mode, boolean encrypt) {
		super(context, name, mode, encrypt);
	}
}
