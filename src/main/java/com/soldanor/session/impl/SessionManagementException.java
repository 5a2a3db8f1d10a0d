package com.soldanor.session.impl;

/**
 * Signals a failure of the session management.
 */
public class SessionManagementException extends Exception {

    public SessionManagementException(String message) {
        super(message);
    }
}
