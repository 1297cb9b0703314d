package com.pelneren.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Hands received SMS and connectivity changes to a {@link PhoneDataProcessor}. The network type
 * is the active network's ConnectivityManager type (0 mobile, 1 Wi-Fi), or -1 with no network.
 */
public class PhoneDataReceiver extends BroadcastReceiver {
	private final PhoneDataProcessor mProcessor;

	public PhoneDataReceiver(PhoneDataProcessor processor) {
		mProcessor = processor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PhoneDataFilter.SMS_RECEIVED_ACTION.equals(action)) {
			Bundle extras = intent.getExtras();
			Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
			if (pdus != null) {
				String format = intent.getStringExtra("format");
				for (Object pdu : pdus) {
					mProcessor.receiveSMS(SmsMessage.createFromPdu((byte[]) pdu, format));
				}
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			mProcessor.networkChanged(info == null ? -1 : info.getType());
			mProcessor.networkStateChanged(info != null && info.isConnected());
		}
	}
}
