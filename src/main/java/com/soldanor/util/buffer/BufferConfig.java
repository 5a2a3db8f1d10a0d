package com.soldanor.util.buffer;

/**
 * The limits under which the updates of an item are buffered for a client.
 */
public class BufferConfig {

    private final int maxBatchSize;

    public BufferConfig(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    /** @return the most updates sent together */
    public int getMaxBatchSize() {
        return maxBatchSize;
    }
}
