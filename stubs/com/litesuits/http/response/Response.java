// Stand-in for lite-http's Response (com.litesuits.http.response): what LiteHttp.execute gives
// back. The status is never null (code 0 when no reply came); on success the result is set,
// otherwise the exception is.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;

import java.util.Arrays;

public class Response<T> {
    private final AbstractRequest<T> request;
    HttpStatus httpStatus = new HttpStatus(0, null);
    NameValuePair[] headers;
    String rawString;
    T result;
    HttpException exception;

    public Response(AbstractRequest<T> request) {
        this.request = request;
    }

    public AbstractRequest<T> getRequest() {
        return request;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public NameValuePair[] getHeaders() {
        return headers;
    }

    public void setHeaders(NameValuePair[] headers) {
        this.headers = headers;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public HttpException getException() {
        return exception;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Response{" + httpStatus + ", headers=" + Arrays.toString(headers) + ", body=" + rawString
                + ", exception=" + exception + ", request=" + request + "}";
    }
}
