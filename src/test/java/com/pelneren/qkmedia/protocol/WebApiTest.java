package com.pelneren.qkmedia.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.TicketCityResult;
import com.pelneren.qkmedia.util.DianPingUtils;
import com.pelneren.qkmedia.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two web APIs on port 80 (standin.ApiServer): each takes a request signed as the client signs
 * it and refuses one whose parameters differ from the signed ones; the ticket start cities are
 * kept for 604800 of System.currentTimeMillis' units (milliseconds), as the code writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void eachApiTakesTheClientsSignAndRefusesParametersChangedAfterSigning() throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		assertEquals(2, ProtocolManager.getInstance().getTicketDestination("广州").list.size());
		Map<String, String> params = new HashMap<String, String>();
		params.put("startCityName", "广州");
		params.put("merchantId", ProtocolManager.MERCHANTID);
		params.put("sign", HttpUtils.getTicketSign(params));
		params.put("startCityName", "深圳");
		String reply = HttpUtils.DoGetRequest(HttpUtils.getQueryString(
				"http://api.12308.com/partner/baseData/endCitysByStartCity", params));
		assertTrue(reply, reply.contains("\"retcode\":\"3\""));

		params = new HashMap<String, String>();
		params.put("city", "广州");
		params.put("category", "美食");
		reply = DianPingUtils.requestFindBusinesses(params);
		assertTrue(reply, reply.startsWith("{\"status\":\"OK\",\"total_count\":3,"));
		params.put("city", "深圳");
		reply = HttpUtils.DoGetRequest(HttpUtils.getQueryString(DianPingUtils.FIND_BUSINESSES_URL, params));
		assertTrue(reply, reply.startsWith("{\"status\":\"ERROR\""));
	}

	@Test
	public void theStartCitiesAreCachedFor604800Milliseconds() throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		ProtocolManager protocol = ProtocolManager.getInstance();
		Context context = protocol.context;
		context.getSharedPreferences("city_json", 0).edit().clear().commit();
		long before = System.currentTimeMillis();
		assertEquals(3, protocol.getTicketCityWithTime().list.size());
		long saved = context.getSharedPreferences("city_json", 0).getLong("ticket_json_time", -1);
		assertTrue(saved >= before && saved <= System.currentTimeMillis());

		String cached = "{\"retcode\":\"0\",\"list\":[{\"cityName\":\"缓存\",\"cityShortPinyin\":\"hc\"}]}";
		context.getSharedPreferences("city_json", 0).edit().putString("ticket_json", cached)
				.putLong("ticket_json_time", System.currentTimeMillis() - 604000L).commit();
		assertEquals("缓存", protocol.getTicketCityWithTime().list.get(0).cityName);
		context.getSharedPreferences("city_json", 0).edit()
				.putLong("ticket_json_time", System.currentTimeMillis() - 604800L).commit();
		TicketCityResult fetched = protocol.getTicketCityWithTime();
		assertEquals(3, fetched.list.size());
	}
}
