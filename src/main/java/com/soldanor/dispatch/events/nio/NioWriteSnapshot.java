package com.soldanor.dispatch.events.nio;

/**
 * The NIO write queue figures taken by {@link NioWriteStats#takeSnapshot()}.
 */
public class NioWriteSnapshot {

    /** Writes waiting in the queue. */
    public int queueLength;
    /** Time the oldest queued write has waited, in milliseconds. */
    public long queueWait;
}
