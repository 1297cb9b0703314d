// Stand-in for lite-http's HttpException (com.litesuits.http.exception): the base of the three
// kinds of failure a request can end in (client, network, server).
package com.litesuits.http.exception;

public abstract class HttpException extends Exception {

    protected HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
