package com.pelneren.base;

import android.app.Application;

/**
 * Application base with no extra behavior beyond the platform default.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
