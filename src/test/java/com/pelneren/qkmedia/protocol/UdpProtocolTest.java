package com.pelneren.qkmedia.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.protocol.request.PhoneInfo;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BusServer;

/** The rules of the UDP channel that every bus job rests on. */
@RunWith(RobolectricTestRunner.class)
public class UdpProtocolTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void badFrameDroppedResendMarkedNewKeyLookedUp() throws Exception {
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		AppStart.reset();
		ProtocolManager protocol = ProtocolManager.getInstance();
		ResponseLogin anonymous = protocol.loginAnonymous(0, 1, PhoneInfo.build());
		assertEquals(0, anonymous.error);

		// a reply with a wrong XOR byte is dropped; the request goes again after 15 s, with 0x40,
		// and gets the reply already given
		int resends = BusServer.resends();
		BusServer.garbleReply();
		long start = System.currentTimeMillis();
		assertEquals(0, protocol.account(anonymous.session).error);
		assertTrue(System.currentTimeMillis() - start >= 15000);
		assertEquals(resends + 1, BusServer.resends());

		// the server's new key: 6 fails the request and drops the server info, so the next one
		// looks the server up again
		int lookups = BusServer.lookups();
		BusServer.newKey();
		try {
			protocol.account(anonymous.session);
			fail();
		} catch (ProtocolException e) {
			assertEquals(RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR, e.getErrorCode());
		}
		assertEquals(0, protocol.account(anonymous.session).error);
		assertEquals(lookups + 1, BusServer.lookups());
	}
}
