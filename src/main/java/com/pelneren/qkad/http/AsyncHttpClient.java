package com.pelneren.qkad.http;

import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file downloads on a pool of threads. A download resumes: when the handler's temp file
 * already holds data, only the rest is asked for with a Range header.
 */
public class AsyncHttpClient {
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Returns at once. The handler gets start, then the total size, progress and success, failure
	 * or pause, then finish.
	 */
	public void download(final String url, final FileHttpResponseHandler handler) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				request(url, handler);
			}
		});
	}

	private void request(String url, FileHttpResponseHandler handler) {
		handler.sendStartMessage();
		HttpURLConnection conn = null;
		try {
			File tempFile = handler.getTempFile();
			long start = tempFile.exists() ? tempFile.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(FileHttpResponseHandler.TIME_OUT);
			conn.setReadTimeout(FileHttpResponseHandler.TIME_OUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int statusCode = conn.getResponseCode();
			if (statusCode >= 300) {
				handler.sendFailureMessage(new HttpResponseException(statusCode, conn.getResponseMessage()), null);
				return;
			}
			// A server that ignores Range sends the whole file, which must not be appended.
			if (start > 0 && statusCode != HttpURLConnection.HTTP_PARTIAL) {
				tempFile.delete();
				start = 0;
			}
			handler.setPreviousFileSize(start);
			BasicHttpResponse response = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1),
					statusCode, conn.getResponseMessage());
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(conn.getInputStream());
			entity.setContentLength(conn.getContentLength());
			response.setEntity(entity);
			handler.sendResponseMessage(response);
		} catch (IOException e) {
			if (handler.isInterrupt()) {
				handler.sendPauseMessage();
			} else {
				handler.sendFailureMessage(e, null);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			handler.sendFinishMessage();
		}
	}
}
