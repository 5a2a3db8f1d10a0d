package com.soldanor.jmx;

import java.util.concurrent.atomic.LongAdder;

/**
 * Counters of the updates of a stream that were not delivered.
 */
class Stream {

    private final LongAdder filtered = new LongAdder();
    private final LongAdder discarded = new LongAdder();

    static LongAdder filteredCounter(Stream stream) {
        return stream.filtered;
    }

    static LongAdder discardedCounter(Stream stream) {
        return stream.discarded;
    }
}
