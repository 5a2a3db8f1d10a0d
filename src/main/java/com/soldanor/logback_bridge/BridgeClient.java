package com.soldanor.logback_bridge;

/** Listener for new messages, registered on the producer appender bridge. */
public interface BridgeClient {
}
