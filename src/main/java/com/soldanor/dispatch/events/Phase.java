package com.soldanor.dispatch.events;

/**
 * Whether a connection is idle, waiting for its peer, or in the middle of an
 * exchange.
 */
public enum Phase {
    IDLE, ACTIVE;

    public int code() {
        return ordinal();
    }
}
