/*
 * Unchecked exception, with or without a message, used for docking-service failures.
 */
package com.crawler.ccs.exception;

public class CcsException extends RuntimeException {

    public CcsException() {

    }

    public CcsException(String message) {
        super(message);
    }

}
