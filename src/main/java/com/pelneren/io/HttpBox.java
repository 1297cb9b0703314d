package com.pelneren.io;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * The old request-at-construction form of {@link com.pelneren.qkad.base.net.http.HttpBox}: the
 * request (action 0 GET, 1 POST) and its headers are set up by the constructor, then
 * {@link #connect()} sends it.
 */
public class HttpBox extends com.pelneren.qkad.base.net.http.HttpBox {
	public static final int ACTION_GET = 0;
	public static final int ACTION_POST = 1;

	public HttpBox(String url, int action, String content, Header[] headers) {
		if (action == ACTION_POST) {
			reqPost(url, content == null ? "" : content);
		} else {
			reqGet(url);
		}
		setHeaders(headers);
	}

	public HttpBox(String url, int action, byte[] content, Header[] headers) {
		if (action == ACTION_POST) {
			reqPost(url, content == null ? new byte[0] : content);
		} else {
			reqGet(url);
		}
		setHeaders(headers);
	}

	private void setHeaders(Header[] headers) {
		if (headers != null) {
			for (Header header : headers) {
				setReqHeader(header.getName(), header.getValue());
			}
		}
	}

	public InputStream getInputstream() {
		return getRespStream();
	}

	public long getContentLength() {
		return getRespContentLength();
	}
}
