package com.soldanor.internal;

/**
 * Checked failure of a session operation (attach, open, flush, sendPing, or a
 * licence poll's connect).
 */
public class SessionException extends Exception {

    public SessionException() {
    }

    public SessionException(String message) {
        super(message);
    }
}
