package com.soldanor.common;

/**
 * Signals that a client's stream is closed: whether the client may reconnect,
 * and whether the close is to be logged.
 */
public class StreamClosedException extends Exception {

    private final boolean reconnect;
    private final boolean logged;

    public StreamClosedException(String message, boolean reconnect) {
        this(message, reconnect, false);
    }

    public StreamClosedException(String message, boolean reconnect, boolean logged) {
        super(message);
        this.reconnect = reconnect;
        this.logged = logged;
    }
}
