package com.soldanor.dispatch.events;

import java.io.IOException;

/**
 * Thrown on an operation on a transport already closed; its cause is the failure that closed it.
 */
public class ConnectionClosedException extends IOException {

    public ConnectionClosedException(String message, CloseReason reason) {
        super(message, reason == null ? null : reason.cause);
    }

    /** The close reason for a transport closed by the given failure. */
    public static CloseReason reasonFor(IOException ex) {
        return new CloseReason(ex);
    }
}
