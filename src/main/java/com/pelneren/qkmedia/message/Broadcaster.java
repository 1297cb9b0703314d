package com.pelneren.qkmedia.message;

import android.content.Intent;

import com.pelneren.qkmedia.MyApplication;

/**
 * Sends app-wide broadcasts. They go through the application context, not a local broadcast
 * manager, because the receivers are registered with Context.registerReceiver.
 */
public class Broadcaster {

	public static void sendBroadcaster(Intent intent) {
		MyApplication.getInstans().sendBroadcast(intent);
	}
}
