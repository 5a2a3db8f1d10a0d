package com.soldanor.logback_bridge;

/** Listener for errors of the producer appender bridge. */
public interface BridgeErrorListener {
}
