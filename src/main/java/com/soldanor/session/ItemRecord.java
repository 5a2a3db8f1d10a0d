package com.soldanor.session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An item as known to the dispatching, identified by its id.
 */
public class ItemRecord {

    public final String id;

    private final AtomicLong sequences = new AtomicLong();

    public ItemRecord(String id) {
        this.id = id;
    }

    /** @return the sequence number of the next update of this item, from 1 */
    public long nextSequence() {
        return sequences.incrementAndGet();
    }
}
