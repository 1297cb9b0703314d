/*
 * Unchecked exception carrying a message for database-layer errors.
 */
package com.pelneren.qkad.base.ormdb;

public class DBException extends RuntimeException {
    private static final long serialVersionUID = 3128717995848779082L;

    public DBException(String message) {
        super(message);
    }

}
