package com.soldanor.kernel.scheduling.impl;

import com.soldanor.init.Logger;
import com.soldanor.scheduling.ContextNode;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A context with a fixed number of threads and a queue of at most queueSize tasks.
 */
public class BoundedPoolContext extends ExecutorPoolContext
{
    public BoundedPoolContext(ContextNode parent, int maxThreads, int minThreads, Long keepAlive,
            Integer maxPermits, Long queueTimeout, long queueSize, Logger logger)
    {
        super(parent, maxThreads, minThreads, keepAlive, maxPermits, queueTimeout,
                Math.max(maxThreads > 0 ? maxThreads : minThreads, 1),
                Math.max(maxThreads > 0 ? maxThreads : minThreads, 1),
                new LinkedBlockingQueue<>((int) Math.min(queueSize, Integer.MAX_VALUE)), logger);
    }
}
