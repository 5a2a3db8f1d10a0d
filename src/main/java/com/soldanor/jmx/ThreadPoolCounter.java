/*
 * Sampler that reads the wait time currently reported by the pool's executor each time it is
 * sampled.
 */
package com.soldanor.jmx;

import com.soldanor.metrics.Sampler;

class ThreadPoolCounter extends Sampler {

    final ThreadPool pool;

    ThreadPoolCounter(ThreadPool pool) {
        this.pool = pool;
    }

    @Override
    public long sample() {
        return ThreadPool.executor(this.pool).getWaitTime();
    }
}
