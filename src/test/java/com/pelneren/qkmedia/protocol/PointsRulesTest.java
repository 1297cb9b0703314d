package com.pelneren.qkmedia.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.protocol.request.PhoneInfo;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.protocol.response.ResponseCheckin;
import com.pelneren.qkmedia.protocol.response.ResponseQueryMyCoupon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BusServer;

/**
 * The rules the points jobs rest on, as the bus server stand-in keeps them for the app's requests:
 * points never below zero, one check-in a day, the lottery's consume, daily and
 * commenced/expired, and the end of the coupon pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsRulesTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** Logs the phone in as LoginActivity does (the SMS code is the server's part). */
	static byte[] login(String phone) throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		ProtocolManager pm = ProtocolManager.getInstance();
		pm.getVcode(phone, VCodeType.sms);
		return pm.loginVCode(phone, BusServer.code(phone), 0, 1, PhoneInfo.build()).session;
	}

	@Test
	public void checkInOnceADayAndPointsForADraw() throws Exception {
		byte[] session = login("13700137001");
		ProtocolManager pm = ProtocolManager.getInstance();
		// a new user has no points: a draw is refused and the points stay at zero
		assertEquals(53, pm.lottery(session, 1, 11).error);
		assertEquals(0, BusServer.user("13700137001").points);

		ResponseCheckin first = pm.checkIn(session, 1234);
		assertEquals(10, first.point);
		assertEquals(1234, first.flag);
		ResponseCheckin again = pm.checkIn(session, 5678);
		assertEquals(0, again.point);
		assertEquals(10, again.totalPoint);
		assertNotEquals(5678, again.flag);

		// 10 points, a draw costs 20
		assertEquals(53, pm.lottery(session, 1, 12).error);
		assertEquals(20, pm.share(session, "WEIXIN", "client", "unknown").point);
		assertEquals(10, pm.lottery(session, 1, 13).totalPoint);
		// outside its days: ended, not begun
		assertEquals(56, pm.lottery(session, 3, 14).error);
		assertEquals(56, pm.lottery(session, 4, 15).error);
		// one draw a day
		assertEquals(0, pm.lottery(session, 2, 16).totalPoint);
		assertEquals(5, pm.lottery(session, 2, 17).error);
		assertEquals(0, BusServer.user("13700137001").points);
	}

	/** The user's coupons over the pages of 14/1 (the last page answers next page 0). */
	static int coupons(byte[] session) throws Exception {
		int count = 0;
		int page = 0;
		do {
			ResponseQueryMyCoupon reply = ProtocolManager.getInstance().queryMyCoupon(session, page, 3, 0, 3);
			assertEquals(page == 0 ? 10 : reply.count, reply.couponInfos.size());
			count += reply.count;
			assertNotEquals(page, reply.nextPage);
			page = reply.nextPage;
		} while (page != 0);
		return count;
	}

	@Test
	public void couponPagesEndAndACouponPrizeAddsOne() throws Exception {
		byte[] session = login("13900139000");
		ProtocolManager pm = ProtocolManager.getInstance();
		int before = coupons(session);
		assertEquals(standin.PointsCommands.of("13900139000").coupons.size(), before);
		// award 2 of lottery 1 is a coupon
		for (int flag = 100; pm.lottery(session, 1, flag).awardId != 2; flag++) {
			assertTrue("no coupon in 20 draws", flag < 120);
			assertEquals(before, coupons(session));
		}
		assertEquals(before + 1, coupons(session));
	}
}
