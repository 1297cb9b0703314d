package com.pelneren.base;

import android.app.Application;

/**
 * Application base with no extra behavior beyond the platform default.
 */
public class BaseApplication extends Application {
	private static BaseApplication instans;

	/**
	 * The running application, set in onCreate; null before it has run.
	 */
	public static BaseApplication getInstans() {
		return instans;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instans = this;
	}

}
