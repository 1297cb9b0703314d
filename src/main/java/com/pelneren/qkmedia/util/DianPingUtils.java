/*
 * Builds signed GET requests to a remote business and deal search API. Each request method first
 * signs the caller's parameters, then adds appkey and sign to that same map, so the caller's map
 * is changed. HttpUtils then turns the map into a query string and fetches the response as a
 * string.
 */
package com.pelneren.qkmedia.util;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 大众点评工具类
 * 
 *
 */
public class DianPingUtils {

	public static final String APPKEY = "YOUR_APP_KEY";
	public static final String FIND_BUSINESSES_URL = "http://api.dianping.com/v1/business/find_businesses";
	public static final String FIND_DEALS_URL = "http://api.dianping.com/v1/deal/find_deals";
	public static final String SECRET = "YOUR_APP_SECRET";

	/**
	 * 获取商家列表
	 * 
	 * @param params
	 * @return
	 */
	public static String requestFindBusinesses(Map<String, String> params) {
		String sign = sign(params);
		params.put("appkey", APPKEY);
		params.put("sign", sign);
		String result = HttpUtils.DoGetRequest(HttpUtils.getQueryString(FIND_BUSINESSES_URL, params));
		return result;
	}

	/**
	 * 获取团购信息列表
	 * 
	 * @param city
	 * @param params
	 * @return
	 */
	public static String requestFindDeals(String city, Map<String, String> params) {
		String sign = sign(params);
		params.put("appkey", APPKEY);
		params.put("sign", sign);
		String result = HttpUtils.DoGetRequest(HttpUtils.getQueryString(FIND_DEALS_URL, params));
		return result;
	}

	/**
	 * 把参数拼接成一个字符串，并计算出sha1的值
	 * 
	 * @param params
	 * @return
	 */
	public static String sign(Map<String, String> params) {
		// 按key名升序排列
		String[] keys = params.keySet().toArray(new String[0]);
		// Keys are sorted so the signature does not depend on map order; for params {b=2, a=1} the
		// hashed text is APPKEY + "a1b2" + SECRET.
		Arrays.sort(keys);
		StringBuilder query = new StringBuilder();
		query.append(APPKEY);
		for (String key : keys) {
			String value = params.get(key);
			query.append(key).append(value);
		}
		query.append(SECRET);
		// The SHA-1 digest is rendered as 40 upper-case hex characters.
		String signStr = new String(Hex.encodeHex(DigestUtils.sha(query.toString()))).toUpperCase();
		return signStr;
	}
}
