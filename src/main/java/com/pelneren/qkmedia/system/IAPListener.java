package com.pelneren.qkmedia.system;

import android.os.Handler;
import android.os.Message;

import com.pelneren.base.trace.Logger;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/**
 * Passes the result of a VIP purchase to the player's handler as message 10001: arg1 is MessageOK
 * when the billing SDK reports the product paid (a new order, or one already paid), and obj is the
 * SDK's result map, which holds the order id under "OrderId". The other SDK events need nothing.
 */
public class IAPListener implements OnPurchaseListener {
	private static final String TAG = "IAPListener";
	/** what of the message, the player's PAY_RESULT */
	private static final int PAY_RESULT = 10001;
	/** billing result codes of a paid product: a new order, and an order already paid */
	private static final int ORDER_OK = 102;
	private static final int AUTH_OK = 104;

	public static final int MessageOK = 1;
	private static final int MessageFail = 2;

	private final Handler mHandler;

	public IAPListener(Handler handler) {
		mHandler = handler;
	}

	public void onBillingFinish(int code, HashMap result) {
		Logger.logI(TAG, "log_account", "onBillingFinish->code={}", code);
		Message msg = mHandler.obtainMessage(PAY_RESULT);
		msg.arg1 = (code == ORDER_OK || code == AUTH_OK) && result != null ? MessageOK : MessageFail;
		msg.obj = result;
		msg.sendToTarget();
	}

	public void onQueryFinish(int code, HashMap result) {
	}

	public void onInitFinish(int code) {
	}

	public void onUnsubscribeFinish(int code) {
	}

	public void onBeforeApply() {
	}

	public void onAfterApply() {
	}

	public void onBeforeDownload() {
	}

	public void onAfterDownload() {
	}
}
