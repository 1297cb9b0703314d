package com.pelneren.qkmedia.system;

import android.os.Handler;
import android.os.Message;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.view.MyToast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/**
 * Passes the result of a paid VIP purchase (a new order, or one already paid) to the player's
 * handler as message 10001: arg1 is MessageOK, and obj is the SDK's result map, which holds the
 * order id under "OrderId". An order that is not paid shows that the payment failed. The other
 * SDK events need nothing.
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
		if (code != ORDER_OK && code != AUTH_OK) {
			// not paid: the player's PAY_RESULT is for a paid product only, so the video stays locked
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MyToast.getToast(MyApplication.getInstans(), "支付失败").show();
				}
			});
			return;
		}
		Message msg = mHandler.obtainMessage(PAY_RESULT);
		msg.arg1 = result != null ? MessageOK : MessageFail;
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
