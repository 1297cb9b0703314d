package com.pelneren.qkad.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelneren.qkad.download.DownLoadCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad module's APK download: resuming a partial temp file against a local server, and the
 * order of the progress numbers on their way to the download lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
	private static final byte[] APK = new byte[100_000];
	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) (i * 31 + i / 251);
		}
	}

	private HttpServer server;
	private final List<String> ranges = new ArrayList<String>();
	private boolean honourRange = true;
	private int status = 200;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			int from = 0;
			if (honourRange && range != null) {
				from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
			}
			byte[] body = Arrays.copyOfRange(APK, from, APK.length);
			exchange.sendResponseHeaders(status != 200 ? status : from > 0 ? 206 : 200, status != 200 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (status == 200) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static class Recorder extends FileHttpResponseHandler {
		boolean finished;
		String success;
		Throwable failure;
		final List<long[]> progress = new ArrayList<long[]>();

		Recorder(String url) {
			super(RuntimeEnvironment.getApplication(), url, "app");
		}

		@Override
		public void onSuccess(String content) {
			success = content;
		}

		@Override
		public void onFailure(Throwable error) {
			failure = error;
		}

		@Override
		public void onProgress(long currentSize, long totalSize, long speed) {
			progress.add(new long[] { currentSize, totalSize, speed });
		}

		@Override
		public void onFinish() {
			finished = true;
		}
	}

	private Recorder download(int partial) throws Exception {
		Recorder handler = new Recorder("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
		handler.getFile().delete();
		handler.getTempFile().delete();
		if (partial > 0) {
			try (FileOutputStream out = new FileOutputStream(handler.getTempFile())) {
				out.write(APK, 0, partial);
			}
		}
		new AsyncHttpClient().download(handler.getUrl(), handler);
		long end = System.currentTimeMillis() + 20_000;
		while (!handler.finished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("download finished", handler.finished);
		return handler;
	}

	private static void assertComplete(Recorder handler) throws Exception {
		assertNull(handler.failure);
		assertTrue(handler.success != null);
		assertFalse(handler.getTempFile().exists());
		assertArrayEquals(APK, Files.readAllBytes(handler.getFile().toPath()));
		for (long[] p : handler.progress) {
			assertEquals(APK.length, p[1]);
			assertTrue(p[0] <= p[1]);
		}
	}

	@Test
	public void resumesFromTheTempFileLength() throws Exception {
		Recorder handler = download(40_000);
		assertEquals(Arrays.asList("bytes=40000-"), ranges);
		assertComplete(handler);
	}

	@Test
	public void restartsWhenTheServerIgnoresRange() throws Exception {
		honourRange = false;
		Recorder handler = download(40_000);
		assertEquals(Arrays.asList("bytes=40000-"), ranges);
		assertComplete(handler);
	}

	@Test
	public void aMissingFileFailsAndKeepsThePartialData() throws Exception {
		status = 404;
		Recorder handler = download(40_000);
		assertTrue(handler.failure instanceof org.apache.http.client.HttpResponseException);
		assertNull(handler.success);
		assertEquals(40_000, handler.getTempFile().length());
	}

	@Test
	public void progressReachesTheListsAsCurrentThenTotal() {
		Recorder handler = new Recorder("http://127.0.0.1/x.apk");
		// FileHttpResponseHandler packs {total, downloaded, speed}
		handler.sendProgressMessage(100, 40, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new long[] { 40, 100, 5 }, handler.progress.get(0));

		// the managers pass (url, current, total, speed); the lists read (url, total, current, speed)
		final long[] loading = new long[3];
		DownLoadCallback callback = new DownLoadCallback() {
			@Override
			public void onLoading(String url, long totalSize, long currentSize, long speed) {
				loading[0] = totalSize;
				loading[1] = currentSize;
				loading[2] = speed;
			}
		};
		callback.sendLoadMessage("u", 40, 100, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new long[] { 100, 40, 5 }, loading);
	}
}
