package com.pelneren.qkmedia.message;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The actions AppStateReceiver handles. Each of these intents carries a "package:" URI, and an
 * IntentFilter with actions only never matches an intent that has data, so the scheme is added.
 */
public class AppStateFilter extends IntentFilter {

	public AppStateFilter() {
		addAction(AppStateReceiver.ACTION_APP_STATUS);
		addAction(Intent.ACTION_PACKAGE_ADDED);
		addAction(Intent.ACTION_PACKAGE_REMOVED);
		addDataScheme("package");
	}
}
