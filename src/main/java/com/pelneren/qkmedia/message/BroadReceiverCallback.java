package com.pelneren.qkmedia.message;

import android.content.Intent;

/**
 * Gets every intent a BroadReceiver receives.
 */
public interface BroadReceiverCallback {
	void onReceive(Intent intent);
}
