package com.soldanor.subscription.errors;

/**
 * Signals a failure of the underlying transport; the cause, if any, is the I/O failure.
 */
public class TransportException extends Exception {
    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
