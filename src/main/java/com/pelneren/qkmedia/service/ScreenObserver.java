package com.pelneren.qkmedia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports the screen turning on and off to one listener, from the system's SCREEN_ON and
 * SCREEN_OFF broadcasts.
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context mContext;
	private ScreenStateListener mListener;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenStateListener listener = mListener;
			if (listener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				listener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * Starts the reports with the screen's state now. The first call registers the receiver; a
	 * later call only replaces the listener.
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		boolean register = mListener == null;
		mListener = listener;
		if (register) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(mScreenReceiver, filter);
		}
		if (((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
			listener.onScreenOn();
		} else {
			listener.onScreenOff();
		}
	}

	/** Stops the reports: unregisters the receiver and lets the listener go. */
	public void stopScreenStateUpdate() {
		if (mListener != null) {
			mListener = null;
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}
}
