package com.soldanor.common;

/**
 * Signals a session that cannot go on.
 */
public class SessionFailure extends Exception {

    public SessionFailure(String message) {
        super(message);
    }
}
