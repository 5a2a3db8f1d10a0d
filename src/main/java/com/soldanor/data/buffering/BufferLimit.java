package com.soldanor.data.buffering;

/**
 * The number of updates a client asked to keep buffered for an item.
 */
public class BufferLimit {

    private final int capacity;

    public BufferLimit(int capacity) {
        this.capacity = capacity;
    }
}
