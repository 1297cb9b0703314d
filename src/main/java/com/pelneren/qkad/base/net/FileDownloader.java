/*
 * Downloads a URL into a local file in one blocking static call. It returns whether
 * FileHelper.writeStream reported success, and it deletes the output file if any step throws.
 */
package com.pelneren.qkad.base.net;

import com.pelneren.qkad.base.io.FileHelper;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.base.util.FormatHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
	private static final String COMP = "base";
	private static final String MOD = "net-dl";
	/**
	 * Used for both the connect and the read timeout, so a stalled read also fails after 30 s, not
	 * just a slow connect.
	 */
	private static final int DOWNLOAD_TIMEOUT_MS = 30*1000;
	
	public static boolean downloadToFile(String urlStr, String outFile) {
		boolean isOK = false;
		InputStream in = null;
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			
			conn.setConnectTimeout(DOWNLOAD_TIMEOUT_MS); 
			conn.setReadTimeout(DOWNLOAD_TIMEOUT_MS);
			Trace.logI(COMP, MOD, "download File timeout is {}",FormatHelper.msToStr(DOWNLOAD_TIMEOUT_MS));
			
			conn.connect();
			in = conn.getInputStream();
			isOK = FileHelper.writeStream(outFile, in);

		} catch (Exception e) {
			Trace.printStackTrace(e);
			// Any exception, including a malformed URL or a timeout, removes outFile so no partial
			// download is left behind; false is then returned.
			FileHelper.deleteFile(outFile);
			Trace.logE(COMP, MOD, "download file wrong, exception is {}", e.toString());
		} finally {
			// Closing is best effort: a close error is ignored and does not change the result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return isOK;
	}
}
