// Stand-in for lite-http's NetException (com.litesuits.http.exception): why a request failed on the
// net side; read through HttpNetException.getExceptionType().
package com.litesuits.http.exception;

public enum NetException {
    NetworkNotAvilable, NetworkUnstable, NetworkDisabled
}
