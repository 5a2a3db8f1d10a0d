package com.soldanor.jmx;

import com.soldanor.scheduling.SchedulerBase;

/**
 * A thread pool exposed for monitoring.
 */
class ThreadPool {

    private final SchedulerBase executor;

    ThreadPool(SchedulerBase executor) {
        this.executor = executor;
    }

    static SchedulerBase executor(ThreadPool pool) {
        return pool.executor;
    }
}
