package com.pelneren.qkmedia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;

public class TaskService extends Service {

	private static final String TAG = "TaskService";

	public static class TaskServiceCmd {
		public static final String CMD = "cmd";
		public static final int CMD_TASK_FORGROUND = 1;
	}

	public static final String CMD_START_FOREGROUND = "startForeground";
	public static final String MSG_START_FOREGROUND = "msg_startForeground";

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int cmd = intent.getIntExtra(TaskServiceCmd.CMD, -1);
			Logger.logV(TAG, "",
					"onStartCommand-> cmd={} (1 taskforground)", cmd);
			switch (cmd) {
			case TaskServiceCmd.CMD_TASK_FORGROUND:
				startForgroundByDoingTask(intent);

				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startForgroundByDoingTask(Intent intent) {
		final boolean isForgroundChecked = intent.getBooleanExtra(
				CMD_START_FOREGROUND, false);
		if (isForgroundChecked) {
			String titleStr = intent.getStringExtra(MSG_START_FOREGROUND);
			int id = 110;

			Notification notification = new Notification(R.drawable.ic_launcher,
					getString(R.string.app_name), System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent mainIntent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			if (mainIntent == null) {
				mainIntent = new Intent().setPackage(getPackageName());
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					mainIntent, 0);
			notification.setLatestEventInfo(this,
					getString(R.string.app_name), titleStr, pendingIntent);
			startForeground(id, notification);
		} else {
			stopForeground(true);
			stopSelf();
		}
	}
}
