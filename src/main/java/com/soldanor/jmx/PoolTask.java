package com.soldanor.jmx;

import com.soldanor.metrics.Sampler;
import com.soldanor.scheduling.SchedulerBase;

/**
 * Reads the tasks of a pool in a queue stage, as the snapshot and events stages read theirs.
 */
class PoolTask extends Sampler {

    private final SchedulerBase pool;

    PoolTask(Load load, SchedulerBase pool) {
        this.pool = pool;
    }

    @Override
    public long sample() {
        return this.pool.getTotal();
    }
}
