package com.soldanor.kernel.scheduling.impl;

import com.soldanor.init.Logger;
import com.soldanor.scheduling.ContextNode;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A context with a fixed number of threads and an unbounded queue.
 */
public class StandardPoolContext extends ExecutorPoolContext
{
    public StandardPoolContext(ContextNode parent, int maxThreads, int minThreads, Long keepAlive,
            Integer maxPermits, Long queueTimeout, Logger logger)
    {
        super(parent, maxThreads, minThreads, keepAlive, maxPermits, queueTimeout,
                Math.max(maxThreads > 0 ? maxThreads : minThreads, 1),
                Math.max(maxThreads > 0 ? maxThreads : minThreads, 1),
                new LinkedBlockingQueue<>(), logger);
    }
}
