// Stand-in for lite-http's ClientException (com.litesuits.http.exception): why a request failed on the
// client side; read through HttpClientException.getExceptionType().
package com.litesuits.http.exception;

public enum ClientException {
    UrlIsNull, ContextNeeded, PermissionDenied, SomeOtherException
}
