/*
 * Checks real connectivity by sending a GET to the configured URL with a random number and an
 * encrypted device descriptor, and expects the server to answer with that same number as text.
 * test builds the URL once and calls doTest up to mTryMaxNum times. It stops at the first match or
 * at the first network-level failure. A reply that is wrong, unreadable or not status 200 counts
 * as a server failure and is retried.
 */
package com.pelneren.qkad.base.net;

import com.pelneren.qkad.base.crypt.UtilsCrypt;
import com.pelneren.qkad.base.net.http.HttpBox;
import com.pelneren.qkad.util.Trace;
import com.pelneren.util.Base64Helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

public class NetConnectTryer {
	private static final String COMP = "base";
	private static final String MOD = "net-try";
	private NetConnectTryerConfig mConfig = null;

	private static final int RESULT_OK = 0;
	private static final int RESULT_FAIL_SERVER = -1;
	private static final int RESULT_FAIL_NET = -2;
	/**
	 * Null fields become empty strings, so the format writes an empty value rather than "null".
	 */
	private String getValue(String in) {
		return in == null ? "" : in;
	}
	/**
	 * Formats channel, IMSI, IMEI and package name as c, i, e, b pairs, encrypts the string, then
	 * applies URL-safe Base64 so it fits in a query string.
	 */
	private String buildParam(NetConnectTryerConfig cfg) {
		String plainStr = String
				.format("c=%s&i=%s&e=%s&b=%s",
						getValue(cfg.mChannelID),
						getValue(cfg.mImsi),
						getValue(cfg.mImei),
						getValue(cfg.mAppPkgName));

		String encodedStr = UtilsCrypt.encryptStr(plainStr);
		encodedStr = Base64Helper.encodeURLSafe(encodedStr);
		
		return encodedStr;		
	}
	
	private int doTest(String url,long expected) {
		int ret = RESULT_FAIL_SERVER;
		
		HttpBox http = new HttpBox();
		http.reqGet(url);
		int statusCode = http.connect(); 

		// A status of -1 from connect is taken as no network; any other status that is not 200
		// stays a server failure.
		if (statusCode == -1) {
			ret = RESULT_FAIL_NET;
		} else if (statusCode == 200){   
			InputStream inputStream = http.getRespStream();
			try {
				long size = http.getRespContentLength();
				// A negative length (unknown size) ends as a server failure, because the loop
				// needs the body size.
				if (size < 0) {
					return ret;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[256];
				// Reads exactly Content-Length bytes in 256-byte chunks; for example, 600 bytes
				// arrive as 256, 256 and 88. An early end of stream stops the loop with whatever
				// was read.
				long remaining = size;
				while (remaining > 0) {
					int n = inputStream.read(chunk, 0, (int) Math.min(chunk.length, remaining));
					if (n < 0) {
						break;
					}
					out.write(chunk, 0, n);
					remaining -= n;
				}
				String content = new String(out.toByteArray()).trim();
				
				// A non-numeric body throws and is caught below, leaving a server failure.
				long server = Long.parseLong(content);
				if (expected == server) {
					ret = RESULT_OK;
				}
				
			} catch (Exception e) {
				Trace.printStackTrace(e);
			} 
		} 
		
		
		return ret;
	}
	public boolean test() {
		boolean ret = false;
		synchronized (this) {
			// The same nonce and URL are reused for every attempt.
			long random = new Random().nextLong();
			random = Math.abs(random);
			String param = buildParam(mConfig);
			String url = String.format("%s?r=%s&p=%s",
                    mConfig.mUrl,random,param);
			// With mTryMaxNum at 0 or less, no request is made and false is returned.
			for (int i = 0; i < mConfig.mTryMaxNum; ++i) {
				Trace.logI(COMP, MOD, "net-connect tryer do connect");
				
				int result = doTest(url, random);
				if (result == RESULT_OK) {
					return true;
				}

				//由于网络状态失败，那么就无需再次尝试了
				//省的测试时间过长
				if (result == RESULT_FAIL_NET) {
					break;
				}
			}
		}
		return ret;
	}

	public NetConnectTryer(NetConnectTryerConfig cfg) {
		mConfig = cfg;
	}
}
