/*
 * Wraps an Apache HttpClient to send one GET or POST at a time and read back the response. The
 * caller builds a request with reqGet or reqPost, may add headers, then calls connect, which runs
 * doConnect on a worker thread while the calling thread polls for a result code. The last response
 * is kept in mResp, and the header, stream and length getters read from it. Common headers in
 * mComHeaders are added to every request at connect time, with Connection defaulting to Close. 302
 * and 307 redirects are followed by hand, and close shuts down the connection manager.
 */
package com.pelneren.qkad.base.net.http;

import com.pelneren.qkad.util.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpBox {
    private static final String COMP = "base";
    private static final String MOD = "http";

    /**
     * Returned when execution throws, no response arrives, a redirect has no Location, or
     * redirects run out; connect also returns -1 on timeout.
     */
    public static final int RESPONSE_ERROR = -1;

    private DefaultHttpClient mClient;
    private HttpResponse mResp;
    private HttpRequestBase mReq;
    private Map<String, String> mComHeaders;

    /**
     * Result slot written by the worker thread in connect: 0x0000ffff while the request is
     * pending, otherwise a status code or -1.
     */
    private int mConnectCode = -1;

    private static final long WAIT_TIME = 200;

    /**
     * Poll interval and overall limit for connect's wait loop, in milliseconds; 3 * 60 * 1000 is
     * 180000.
     */
    private static final long MAX_WAIT_TIME = 3 * 60 * 1000;

    /**
     * MAX_REQUEST_NUM caps executions counted by the retry handler. MAX_REDIRECT_NUM caps how
     * often doConnect executes the request, so at most two redirects can lead to a final response.
     */
    private static final int MAX_REQUEST_NUM = 3;
    private static final int MAX_REDIRECT_NUM = 3;

    private class RequestRetryHandlerImpl implements HttpRequestRetryHandler {

        @Override
        public boolean retryRequest(IOException ioe, int arg1,
                HttpContext arg2) {
            boolean retry = true;
            // Execution counts 1 and 2 allow a retry; at 3 the request gives up.
            if (arg1 >= MAX_REQUEST_NUM) {
                retry = false;
            }

            // A failed TLS handshake is never retried, whatever the count.
            if (ioe instanceof SSLHandshakeException) {
                retry = false;
            }

            if (retry) {
                Trace.logV(COMP, MOD, "request do retry, execution count = {}", arg1);
            }
            return retry;
        }

    }

    public HttpBox() {
        mComHeaders = new HashMap<String, String>();
        createClient();
        // Connection: Close is the default for every request; enableKeepLive replaces this same
        // map entry.
        mComHeaders.put(HTTP.CONN_DIRECTIVE, "Close");
    }

    /**
     * enable keep alive
     */
    public void enableKeepLive() {
        mComHeaders.put(HTTP.CONN_DIRECTIVE, "Keep-Alive");
    }

    private void createClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        // Redirects are turned off here because doConnect follows 302 and 307 itself.
        HttpClientParams.setRedirecting(params, false);

        // Plain HTTP goes on port 80 and HTTPS on 443 through the default SSL socket factory.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        mClient = new DefaultHttpClient(cm, params);
        mClient.setHttpRequestRetryHandler(new RequestRetryHandlerImpl());
    }

    /**
     * The client is built only in the constructor, so after this shutdown the object cannot send
     * new requests.
     */
    public void close() {
        if (mClient != null) {
            mClient.getConnectionManager().shutdown();
        }
    }

    public boolean hasRespHeader(String name) {
        return (mResp == null ? false : mResp.containsHeader(name));
    }

    public String[] getRespHeaders(String name) {

        if (mResp == null) {
            return null;
        }

        Header[] allHeaders = mResp.getHeaders(name);
        if (allHeaders == null) {
            return null;
        }

        String[] header = new String[allHeaders.length];
        for (int i = 0; i < allHeaders.length; i++) {
            header[i] = allHeaders[i].getValue();
        }
        return header;
    }

    public String getRespHeader(String name) {
        if (mResp == null) {
            return null;
        }

        Header header = mResp.getFirstHeader(name);
        if (header == null) {
            return null;
        } else {
            return header.getValue();
        }

    }

    /**
     * Returns null when there is no response or the entity cannot supply its content.
     */
    public InputStream getRespStream() {
        if (mResp != null) {
            try {
                return mResp.getEntity().getContent();
            } catch (IllegalStateException e) {
                Trace.printStackTrace(e);
            } catch (IOException e) {
                Trace.printStackTrace(e);
            }
        }
        return null;
    }

    public long getRespContentLength() {
        // Returns 0 before any response; otherwise it returns the entity's length, which is
        // negative when the length is unknown.
        return (mResp == null ? 0 : mResp.getEntity().getContentLength());
    }

    public void reqGet(String url) {
        // Replaces any previous request, and headers set with setReqHeader on the old request do
        // not carry over.
        mReq = new HttpGet(url);
    }

    /**
     * Sends content as a UTF-8 string entity. On failure it logs and returns false, leaving the
     * previous request in place.
     */
    public boolean reqPost(String url, String content) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(content, "UTF-8"));
            mReq = post;
        } catch (UnsupportedCharsetException e) {
            Trace.logE(COMP, MOD, "reqPost wrong", e);
            return false;
        }
        return true;
    }

    public boolean reqPost(String url, byte[] content) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new ByteArrayEntity(content));
        mReq = post;
        // Labels the byte body as raw octets; this overload always returns true.
        mReq.setHeader("Content-Type", "application/octet-stream");
        return true;
    }

    /**
     * Common headers stay in the map for all later requests, unlike setReqHeader, which touches
     * only the current request.
     */
    public void setReqCommonHeader(String name, String value) {
        mComHeaders.put(name, value);
    }

    public void setReqHeader(String name, String value) {
        // Does nothing until reqGet or reqPost has created a request, so call it after one of
        // them.
        if (mReq != null) {
            mReq.setHeader(name, value);
        }
    }

    public int connect() {
        int timeVar = 0;
        // 0x0000ffff marks the request as pending until the worker overwrites it with the result.
        mConnectCode = 0x0000ffff;
        Thread connectThread = new Thread("net-connect") {
            @Override
            public void run() {
                try {
                    mConnectCode = doConnect();
                } catch (IllegalArgumentException e) {
                    Trace.logE(COMP, MOD, "connect thread err, exception is {}", e);
                    // An IllegalArgumentException sets -1 at once, so the wait loop ends on its
                    // next check.
                    mConnectCode = -1;
                    this.interrupted();
                }
            }
        };
        connectThread.start();
        try {
            // Polls every 200 ms and breaks once timeVar passes 180000, which happens after 901
            // sleeps, about 180.2 s.
            while (mConnectCode == 0x0000ffff) {
                if (timeVar > MAX_WAIT_TIME) {
                    Trace.logE(COMP, MOD,"connect time out ... ");
                    break;
                }
                timeVar += WAIT_TIME;
                Thread.sleep(WAIT_TIME);
            }
            // A code still pending here means a timeout, so the worker is interrupted and -1 is
            // returned.
            if (mConnectCode == 0x0000ffff) {
                Trace.logE(COMP, MOD,"connect ERR,need interrupt");
                connectThread.interrupt();
                return -1;
            } else {
                return mConnectCode;
            }
        } catch (InterruptedException e) {
            // If the waiting thread itself is interrupted, -1 is returned and the worker is left
            // running.
            Trace.printStackTrace(e);
            mConnectCode = -1;
            return mConnectCode;
        }

    }

    private int doConnect() {

        try {
            Header name;
            // Common headers are added, not set, onto the request just before execution.
            Set<Entry<String, String>> set = mComHeaders.entrySet();
            Iterator<Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                mReq.addHeader(entry.getKey(), entry.getValue());
            }

            int statusCode;

            // Each pass executes the request. A 307 or 302 swaps in the Location URI and loops,
            // and any other status is returned. Example: 302, 302, 200 returns 200, while three
            // redirects in a row exit the loop with RESPONSE_ERROR.
            for (int i = 0; i < MAX_REDIRECT_NUM; i++) {
                mResp = mClient.execute(mReq);
                if (mResp == null) {
                    return RESPONSE_ERROR;
                }
                statusCode = mResp.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT// 307
                        || statusCode == HttpStatus.SC_MOVED_TEMPORARILY)// 302
                {
                    name = mResp.getFirstHeader("Location");
                    if (name == null) {
                        Trace.logE(COMP, MOD,"connect fail, redirect not find location");
                        return RESPONSE_ERROR;
                    } else {
                        // The same request object, method and body are reused for the new URI.
                        // URI.create throws on a malformed Location, and the catch below turns
                        // that into RESPONSE_ERROR.
                        mReq.setURI(URI.create(name.getValue()));
                        continue;
                    }
                }
                return statusCode;
            }
        } catch (Exception e) {
            // Any exception, including an I/O failure after retries or a request never set, ends
            // in RESPONSE_ERROR.
            Trace.printStackTrace(e);
        }
        return RESPONSE_ERROR;
    }
}
