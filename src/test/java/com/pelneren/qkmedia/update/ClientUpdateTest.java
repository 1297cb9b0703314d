package com.pelneren.qkmedia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update check: reading ver.txt, comparing with the installed version (the manifest's 1.0),
 * and the version the user chose to ignore.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {

	private static UpdateVerInfo info(String version) {
		UpdateVerInfo info = new UpdateVerInfo();
		info.version = version;
		info.apkUrl = "http://127.0.0.1/update.apk";
		return info;
	}

	@Test
	public void onlyANewerVersionIsOfferedAndAnIgnoredOneOnlyOnRequest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(ClientUpdate.CheckState.noNewVersion, ClientUpdate.getCheckState(context, info("1.0"), false));
		assertEquals(ClientUpdate.CheckState.noNewVersion, ClientUpdate.getCheckState(context, info("1.0.0"), true));
		assertEquals(ClientUpdate.CheckState.noNewVersion, ClientUpdate.getCheckState(context, info("0.9.9"), false));
		assertEquals(ClientUpdate.CheckState.hasNewVersion, ClientUpdate.getCheckState(context, info("1.0.1"), false));

		ClientUpdate.setIgnore(context, "1.1", true);
		assertEquals(ClientUpdate.CheckState.ignoreThisVersion, ClientUpdate.getCheckState(context, info("1.1"), false));
		assertEquals(ClientUpdate.CheckState.hasNewVersion, ClientUpdate.getCheckState(context, info("1.1"), true));
		assertEquals(ClientUpdate.CheckState.hasNewVersion, ClientUpdate.getCheckState(context, info("1.2"), false));
	}

	@Test
	public void verTxtIsReadAsJsonAndAnythingElseFails() throws Exception {
		final String[] body = { "{\"version\":\"2.1.0\",\"apkUrl\":\"http://h/qkmedia_2.1.0.apk\","
				+ "\"description\":\"fixes\",\"isForceUpdate\":true}" };
		final int[] status = { 200 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ver.txt", exchange -> {
			byte[] bytes = body[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(status[0], bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ver.txt";
			UpdateVerInfo info = ClientUpdate.requestVerInfo(url);
			assertEquals("2.1.0", info.version);
			assertEquals("http://h/qkmedia_2.1.0.apk", info.apkUrl);
			assertEquals("fixes", info.description);
			assertEquals(true, info.isForceUpdate);

			body[0] = "{\"description\":\"no version\"}";
			assertFails(url);
			status[0] = 404;
			assertFails(url);
		} finally {
			server.stop(0);
		}
	}

	private static void assertFails(String url) {
		try {
			ClientUpdate.requestVerInfo(url);
			fail("no UpdateVerInfo expected");
		} catch (IOException expected) {
			assertFalse(expected.getMessage().isEmpty());
		}
	}
}
