package com.pelneren.qkmedia.util;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.protocol.ProtocolManager;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

/**
 * Plain HTTP GET helpers for the ticket and DianPing web APIs.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Sends a GET and returns the body as UTF-8 text. Any status other than 200, and any I/O
	 * error, gives null, which the JSON callers read as "no result".
	 */
	public static String DoGetRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "log_http", "DoGetRequest->code={} url={}", code, url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(UtilHelper.readDataFromStream(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.e(TAG, "log_http", "DoGetRequest->exception={} url={}", e.getMessage(), url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Appends the parameters to the URL, each value URL-encoded as UTF-8, for example
	 * ("http://h/p", {a=1, b=x y}) gives "http://h/p?a=1&b=x+y". A URL that already has a query
	 * gets the parameters after "&".
	 */
	public static String getQueryString(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * Signature of a ticket API request: the parameters sorted by key as "k=v" joined with "&",
	 * then the merchant key, as a lower-case MD5 hex string. The map must not hold "sign" yet.
	 */
	public static String getTicketSign(Map<String, String> params) {
		String[] keys = params.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(params.get(key));
		}
		sb.append(ProtocolManager.KEY);
		try {
			return DigestUtils.md5Hex(sb.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
