package com.pelneren.qkmedia.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that hands each intent to its callback; the caller registers it with the actions it
 * wants.
 */
public class BroadReceiver extends BroadcastReceiver {

	private final BroadReceiverCallback mCallback;

	public BroadReceiver(BroadReceiverCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mCallback != null) {
			mCallback.onReceive(intent);
		}
	}
}
