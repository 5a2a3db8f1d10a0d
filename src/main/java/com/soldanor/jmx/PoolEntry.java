package com.soldanor.jmx;

import com.soldanor.metrics.Sampler;
import com.soldanor.scheduling.LoggingBase;
import com.soldanor.scheduling.SchedulerBase;

/**
 * A thread pool attached to a {@link Load}: its queue-wait readings and its share of the pooled
 * thread figures.
 */
class PoolEntry {

    final Load load;
    final SchedulerBase pool;
    final Counter counter = new Counter();
    volatile LoggingBase sink;

    PoolEntry(Load load, SchedulerBase pool) {
        this.load = load;
        this.pool = pool;
    }

    void attachCollector(LoggingBase collector) {
        this.sink = collector;
    }

    /**
     * Adds this pool to the pooled thread and pool queue figures of the load.
     */
    void activate() {
        Load.getPoolQueue(load).add(new Sampler() {
            @Override
            public long sample() {
                return pool.getOffset();
            }
        });
        Load.getTotalPooled(load).add(new Sampler() {
            @Override
            public long sample() {
                return pool.getThreadGroup().activeCount();
            }
        });
        Load.getActivePooled(load).add(new Sampler() {
            @Override
            public long sample() {
                return pool.getCount();
            }
        });
        Load.getWaitingPooled(load).add(new Sampler() {
            @Override
            public long sample() {
                return Math.max(pool.getThreadGroup().activeCount() - pool.getCount(), 0);
            }
        });
    }

    /**
     * Average of the recorded readings.
     */
    static final class Counter {
        private long count;
        private long total;

        synchronized void record(long n, long value) {
            this.count += n;
            this.total += value;
        }

        synchronized double getAverage() {
            return this.count == 0 ? 0.0 : (double) this.total / this.count;
        }
    }
}
