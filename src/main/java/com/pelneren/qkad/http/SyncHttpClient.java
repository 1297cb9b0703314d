package com.pelneren.qkad.http;

import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of a small text resource, on the caller's thread.
 */
public class SyncHttpClient {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Returns the body as UTF-8 text; a status of 300 or more throws HttpResponseException.
	 */
	public String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int statusCode = conn.getResponseCode();
			if (statusCode >= 300) {
				throw new HttpResponseException(statusCode, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
