/*
 * Callbacks for incoming SMS messages and network type or availability changes.
 */
package com.pelneren.message;

import android.telephony.SmsMessage;

public interface PhoneDataProcessor {
	void receiveSMS(SmsMessage sms);

	void networkChanged(int netType);
	
	void networkStateChanged(boolean networkAvailable);
}
