package com.soldanor.jmx;

import java.util.Collection;
import java.util.IntSummaryStatistics;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.LongAdder;

/**
 * Counters of the updates of a stream that were not delivered.
 */
class Stream {

    private final LongAdder filtered = new LongAdder();
    private final LongAdder discarded = new LongAdder();
    private final LongAdder unlimited = new LongAdder();
    private final LongAdder resizes = new LongAdder();
    private final Collection<Integer> rates = new ConcurrentLinkedQueue<Integer>();
    private final SizeStats sizes = new SizeStats();
    private final UpdatesManager updates = new UpdatesManager();

    static LongAdder unlimitedCounter(Stream stream) {
        return stream.unlimited;
    }

    static Collection<Integer> rateStats(Stream stream) {
        return stream.rates;
    }

    static LongAdder resizeCounter(Stream stream) {
        return stream.resizes;
    }

    static SizeStats sizeStats(Stream stream) {
        return stream.sizes;
    }

    static UpdatesManager updatesManager(Stream stream) {
        return stream.updates;
    }

    /**
     * Statistics of the buffer sizes seen on resize.
     */
    static final class SizeStats extends IntSummaryStatistics {
        synchronized void record(int size) {
            accept(size);
        }
    }

    /**
     * Counters of the updates pushed to and sent from the stream buffers.
     */
    static final class UpdatesManager {
        private final LongAdder rated = new LongAdder();
        private final LongAdder pushedDirect = new LongAdder();
        private final LongAdder pushedIndirect = new LongAdder();
        private final LongAdder sentDirect = new LongAdder();
        private final LongAdder sentIndirect = new LongAdder();
        private final LongAdder sentFree = new LongAdder();

        static LongAdder rateCounter(UpdatesManager manager) {
            return manager.rated;
        }

        void onPush(long direct, long indirect) {
            pushedDirect.add(direct);
            pushedIndirect.add(indirect);
        }

        void onUpdatesSent(int direct, int indirect, int free) {
            sentDirect.add(direct);
            sentIndirect.add(indirect);
            sentFree.add(free);
        }
    }

    static LongAdder filteredCounter(Stream stream) {
        return stream.filtered;
    }

    static LongAdder discardedCounter(Stream stream) {
        return stream.discarded;
    }
}
