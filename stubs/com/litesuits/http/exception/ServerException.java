// Stand-in for lite-http's ServerException (com.litesuits.http.exception): why a request failed on the
// server side; read through HttpServerException.getExceptionType().
package com.litesuits.http.exception;

public enum ServerException {
    ServerInnerError, ServerRejectClient, RedirectTooMuch
}
