/*
 * Unchecked exception for directory errors. FileDirectory throws it for an entry name containing a
 * parent segment, and each constructor passes its message and cause straight to RuntimeException.
 */
package com.pelneren.qkad.base.io.dir;

public class DirectoryException extends RuntimeException {

    private static final long serialVersionUID = -8871963042836625387L;

    public DirectoryException() {
        super();
    }

    public DirectoryException(String detailMessage) {
        super(detailMessage);
    }

    public DirectoryException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DirectoryException(Throwable throwable) {
        super(throwable);
    }

}
