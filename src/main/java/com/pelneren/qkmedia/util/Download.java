/*
 * Downloads a URL to a local file using GET, with 10-second connect and read timeouts. The body is
 * first written to path + ".tmp" and is moved onto path only after the stream ends, so a download
 * that throws partway leaves the existing file in place. The HTTP status code is returned to the
 * caller.
 */
package com.pelneren.qkmedia.util;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.data.Consts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download {
	private static final String TAG = "Download";

	public static int downloadFile(String urlStr, String path) throws Exception {
		int code = 0;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		String tmpPath = path + ".tmp";
		try {
			FileHelper.deleteFile(tmpPath);//先删除旧的下载垃圾文件再进行下载
			// The parent folder is taken up to the last '/', so path must contain one; for
			// "/sdcard/a/b.apk" the folder is "/sdcard/a" and the temp file is
			// "/sdcard/a/b.apk.tmp".
			final File folder = new File(tmpPath.substring(0, tmpPath.lastIndexOf("/")));
			if (!folder.exists()) {
				folder.mkdirs();
			}

			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Output stays disabled so that the URLConnection used here keeps the request a GET.
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			code = conn.getResponseCode();
			// Only 200 writes a file and 404 throws FileNotFoundException; any other code is
			// returned without touching path.
			switch (code) {
				case HttpURLConnection.HTTP_OK:
					byte[] buffer = new byte[2048];
					is = conn.getInputStream();
					// The body is written to tmpPath, and the rename below then moves tmpPath onto path.
					fos = new FileOutputStream(new File(tmpPath));
					final int total = conn.getContentLength();
					int len;
					int readTotal = 0;
					while ((len = is.read(buffer)) != -1) {
						if (len == 0) {
							break;
						}
						fos.write(buffer, 0, len);

						readTotal += len;
					}
					if (fos != null) {
						fos.flush();
					}
					// renameFile keeps an existing file, so the old one is deleted first.
					FileHelper.deleteFile(path);
					FileHelper.renameFile(tmpPath, path);
					Logger.logI(TAG, Consts.LOG_DOWNLOAD, "downloadFile->finish path={}", path);
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					throw new FileNotFoundException(urlStr + " not found!");
			}
		} catch (final Exception ex) {
			throw ex;
		} finally {
			// Streams and the connection are released on both success and failure; an error while
			// closing is printed, not thrown.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return code;
	}
}
