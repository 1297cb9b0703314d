// Stand-in for lite-http's HttpClientException (com.litesuits.http.exception): the request could
// not be made or its reply could not be read.
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {
    private final ClientException exceptionType;

    public HttpClientException(ClientException type, Throwable cause) {
        super(type.name(), cause);
        this.exceptionType = type;
    }

    public ClientException getExceptionType() {
        return exceptionType;
    }
}
