package com.soldanor.common;

/**
 * Signals that a client's stream is closed.
 */
public class StreamClosedException extends Exception {

    /** @param reconnect whether the client may reconnect */
    public StreamClosedException(String message, boolean reconnect) {
        super(message);
    }

    /** @param logged whether the close is logged already */
    public StreamClosedException(String message, boolean reconnect, boolean logged) {
        super(message);
    }
}
