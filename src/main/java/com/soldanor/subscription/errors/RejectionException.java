package com.soldanor.subscription.errors;

/**
 * Signals a session request refused before it reached the session.
 */
public class RejectionException extends Exception {

    public RejectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
