// Stand-in for lite-http's LiteHttp client (com.litesuits.http), written from this project's call
// sites. It sends a request over HttpURLConnection (method, headers, query map, body; a DELETE may
// carry a body), gunzips a gzip reply, and decodes the body with the request's JsonAbsParser.
// execute() never throws: every failure is returned as the Response's exception, with the status
// of the reply (code 0 when none came).
package com.litesuits.http;

import com.google.gson.JsonParseException;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.response.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LiteHttp {
    private final HttpConfig config;

    private LiteHttp(HttpConfig config) {
        this.config = config != null ? config : new HttpConfig(null);
    }

    public static LiteHttp newApacheHttpClient(HttpConfig config) {
        return new LiteHttp(config);
    }

    public <T> Response<T> execute(AbstractRequest<T> request) {
        Response<T> response = new Response<T>(request);
        int tries = 0;
        while (true) {
            try {
                send(request, response);
                return response;
            } catch (IOException e) {
                // Only failures before any reply are tried again.
                if (tries++ < config.maxRetryTimes && response.getHttpStatus().getCode() == 0) {
                    continue;
                }
                response.setException(toException(e));
                return response;
            } catch (RuntimeException e) {
                response.setException(new HttpClientException(e instanceof SecurityException
                        ? ClientException.PermissionDenied : ClientException.SomeOtherException, e));
                return response;
            }
        }
    }

    private <T> void send(AbstractRequest<T> request, Response<T> response) throws IOException {
        String uri = request.getFullUri();
        if (uri == null || uri.length() == 0) {
            response.setException(new HttpClientException(ClientException.UrlIsNull, null));
            return;
        }
        URL url;
        try {
            url = new URL(uri);
        } catch (MalformedURLException e) {
            response.setException(new HttpClientException(ClientException.UrlIsNull, e));
            return;
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.socketTimeout);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(request.getMethod().getMethodName());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                    if (h.getKey() != null && h.getValue() != null) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            HttpBody body = request.getHttpBody();
            if (body != null) {
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", body.getContentType());
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            response.setHttpStatus(new HttpStatus(code, conn.getResponseMessage()));
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    for (String v : h.getValue()) {
                        headers.add(new NameValuePair(h.getKey(), v));
                    }
                }
            }
            response.setHeaders(headers.toArray(new NameValuePair[0]));
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : read(in, conn.getContentEncoding(), conn.getContentType());
            response.setRawString(text);
            if (code < 200 || code >= 300) {
                response.setException(new HttpServerException(code >= 500 ? ServerException.ServerInnerError
                        : code >= 400 ? ServerException.ServerRejectClient : ServerException.RedirectTooMuch,
                        response.getHttpStatus()));
                return;
            }
            try {
                response.setResult(request.getDataParser().parse(text));
            } catch (JsonParseException e) {
                response.setException(new HttpClientException(ClientException.SomeOtherException, e));
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in, String encoding, String contentType) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            byte[] data = bytes.toByteArray();
            boolean gzip = "gzip".equalsIgnoreCase(encoding)
                    || (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b);
            if (gzip && data.length > 0) {
                GZIPInputStream zin = new GZIPInputStream(new ByteArrayInputStream(data));
                bytes.reset();
                while ((n = zin.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                data = bytes.toByteArray();
            }
            return new String(data, charsetOf(contentType));
        } finally {
            in.close();
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            int i = contentType.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                try {
                    return Charset.forName(contentType.substring(i + 8).replace("\"", "").split(";")[0].trim());
                } catch (RuntimeException ignored) {
                    // an unknown charset falls back to UTF-8
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static HttpException toException(IOException e) {
        String msg = String.valueOf(e.getMessage()).toLowerCase();
        if (e instanceof ProtocolException && (msg.contains("redirect") || msg.contains("follow-up"))) {
            return new HttpServerException(ServerException.RedirectTooMuch, new HttpStatus(0, e.getMessage()));
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            return new HttpNetException(NetException.NetworkNotAvilable, e);
        }
        return new HttpNetException(NetException.NetworkUnstable, e);
    }
}
