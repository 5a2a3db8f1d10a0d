package com.soldanor.core.logging;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;

/**
 * The log of one connection: each message names the connection's peer.
 */
public class ConnectionLogger extends Logger {

    private final String peer;

    ConnectionLogger(String name, String peer) {
        super(name);
        this.peer = peer;
    }

    /** Returns the factory of the connection logs of a category. */
    public static ConnectionLoggerFactory getFactory(String name) {
        return new ConnectionLoggerFactory(name);
    }

    @Override
    public void log(LogLevel level, String message, Throwable t) {
        super.log(level, message + " [" + peer + "]", t);
    }

    @Override
    public void log(LogLevel level, String message) {
        super.log(level, message + " [" + peer + "]");
    }
}
