package com.pelneren.message;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * The broadcasts a {@link PhoneDataReceiver} handles: an SMS received and a connectivity change.
 */
public class PhoneDataFilter extends IntentFilter {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	public PhoneDataFilter() {
		addAction(SMS_RECEIVED_ACTION);
		addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}
}
