// Stand-in for lite-http's AbstractRequest (com.litesuits.http.request): url, method, headers,
// query parameters, body and a tag, and the parser that turns the reply into T.
package com.litesuits.http.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractRequest<T> {
    private static final AtomicLong ID_SEQUENCE = new AtomicLong();

    private final long id = ID_SEQUENCE.incrementAndGet();
    private String url;
    private HttpMethods method = HttpMethods.Get;
    private LinkedHashMap<String, String> headers;
    private LinkedHashMap<String, String> paramMap;
    private HttpBody httpBody;
    private Object tag;

    protected AbstractRequest(String url) {
        this.url = url;
    }

    public abstract JsonAbsParser<T> getDataParser();

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethods getMethod() {
        return method;
    }

    public AbstractRequest<T> setMethod(HttpMethods method) {
        this.method = method;
        return this;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public AbstractRequest<T> setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public LinkedHashMap<String, String> getParamMap() {
        return paramMap;
    }

    public AbstractRequest<T> setParamMap(LinkedHashMap<String, String> paramMap) {
        this.paramMap = paramMap;
        return this;
    }

    public AbstractRequest<T> addUrlParam(String key, String value) {
        if (paramMap == null) {
            paramMap = new LinkedHashMap<String, String>();
        }
        paramMap.put(key, value);
        return this;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }

    public AbstractRequest<T> setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public AbstractRequest<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** The url with the query parameters appended, encoded as UTF-8 (a null value is sent empty). */
    public String getFullUri() throws UnsupportedEncodingException {
        if (url == null || paramMap == null || paramMap.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : paramMap.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            sep = '&';
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        String uri;
        try {
            uri = getFullUri();
        } catch (UnsupportedEncodingException e) {
            uri = url;
        }
        return getClass().getSimpleName() + "{id=" + id + ", method=" + method + ", url=" + uri
                + ", headers=" + headers + ", body=" + httpBody + "}";
    }
}
