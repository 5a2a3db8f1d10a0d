package com.soldanor.dispatch.events.nio;

/**
 * Told by a {@link SelectorLoop} about the keys it handled on its own.
 */
public class SelectHandler {

    /** Set when the selected keys may be stale and should be checked again. */
    public volatile boolean dirty;

    /** Number of connections the loop has closed and removed. */
    public volatile int handled;
}
