package com.soldanor.dispatch.events.nio;

/**
 * The kind of operation a selection key waits for.
 */
public enum KeyKind {
    read, write, accept, unknown, cancelled
}
