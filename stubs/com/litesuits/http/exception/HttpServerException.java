// Stand-in for lite-http's HttpServerException (com.litesuits.http.exception): the server answered
// with an error status, or redirected too often.
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {
    private final ServerException exceptionType;
    private final HttpStatus httpStatus;

    public HttpServerException(ServerException type, HttpStatus status) {
        super(type.name() + " " + status, null);
        this.exceptionType = type;
        this.httpStatus = status;
    }

    public ServerException getExceptionType() {
        return exceptionType;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
