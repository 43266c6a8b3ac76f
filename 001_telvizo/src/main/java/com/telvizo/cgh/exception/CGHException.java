/*
 * Wraps a cause as the program's checked exception.
 */
package com.telvizo.cgh.exception;

/**
 * The program's checked exception; the code is a message id.
 */
public class CGHException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Code 7 gives the message "CGH error 7".
     */
    public CGHException(int code, Throwable cause) {
        super("CGH error " + code, cause);
    }

    public CGHException(Throwable cause) {
        super(cause);
    }
}
