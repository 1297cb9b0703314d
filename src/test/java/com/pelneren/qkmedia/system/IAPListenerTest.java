package com.pelneren.qkmedia.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The VIP payment result reaches the player as message 10001 (its PAY_RESULT), with arg1 MessageOK
 * and the order id, only for a paid order; an unpaid one leaves the player's video locked.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPListenerTest {

	@Test
	public void onlyAPaidOrderIsReportedOk() {
		final List<Message> received = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(Message.obtain(msg));
			}
		};
		IAPListener listener = new IAPListener(handler);
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("OrderId", "20150101000001");
		listener.onBillingFinish(102, order);
		listener.onBillingFinish(401, new HashMap<String, String>());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		assertEquals(10001, received.get(0).what);
		assertEquals(IAPListener.MessageOK, received.get(0).arg1);
		assertEquals("20150101000001", ((HashMap<?, ?>) received.get(0).obj).get("OrderId"));
	}
}
