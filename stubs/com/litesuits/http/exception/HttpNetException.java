// Stand-in for lite-http's HttpNetException (com.litesuits.http.exception): no network, or the
// connection broke.
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {
    private final NetException exceptionType;

    public HttpNetException(NetException type, Throwable cause) {
        super(type.name(), cause);
        this.exceptionType = type;
    }

    public NetException getExceptionType() {
        return exceptionType;
    }
}
