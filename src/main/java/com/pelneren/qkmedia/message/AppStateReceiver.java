package com.pelneren.qkmedia.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelneren.qkmedia.data.AppStatus;

/**
 * Turns app download and install broadcasts into AppStateProcessor calls. Register it with an
 * AppStateFilter. "action_app_status" comes from AppManager with the status ordinal and progress
 * as extras; an install reports STATUS_INSTALLED with progress 100, a removal STATUS_UNINSTALLED
 * with progress 0. The package name is read from the "package:" data of the intent.
 */
public class AppStateReceiver extends BroadcastReceiver {

	public static final String ACTION_APP_STATUS = "action_app_status";
	public static final String EXTRA_APP_STATUS = "extra_app_status";
	public static final String EXTRA_APP_PROGRESS = "extra_app_progress";

	public interface AppStateProcessor {
		void statusUpdated(String action, String pkg, int status, int progress);
	}

	private AppStateProcessor mProcessor;

	public AppStateReceiver(AppStateProcessor processor) {
		mProcessor = processor;
	}

	/**
	 * Drops the processor, so a broadcast that is still being delivered after unregistering is
	 * ignored.
	 */
	public void closeReciver() {
		mProcessor = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppStateProcessor processor = mProcessor;
		String action = intent.getAction();
		if (processor == null || action == null || intent.getData() == null) {
			return;
		}
		String pkg = intent.getData().getSchemeSpecificPart();
		if (ACTION_APP_STATUS.equals(action)) {
			processor.statusUpdated(action, pkg,
					intent.getIntExtra(EXTRA_APP_STATUS, AppStatus.STATUS_IDLE.ordinal()),
					intent.getIntExtra(EXTRA_APP_PROGRESS, 0));
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			processor.statusUpdated(action, pkg, AppStatus.STATUS_INSTALLED.ordinal(), 100);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			processor.statusUpdated(action, pkg, AppStatus.STATUS_UNINSTALLED.ordinal(), 0);
		}
	}
}
