package com.soldanor.kernel.scheduling.impl;

import com.soldanor.init.Logger;
import com.soldanor.scheduling.ContextNode;

import java.util.concurrent.SynchronousQueue;

/**
 * A context that hands each task straight to a thread, starting threads on demand
 * up to the maximum (unlimited when not positive).
 */
public class AlternativePoolContext extends ExecutorPoolContext
{
    public AlternativePoolContext(ContextNode parent, int maxThreads, int minThreads, Long keepAlive,
            Integer maxPermits, Long queueTimeout, Logger logger)
    {
        super(parent, maxThreads, minThreads, keepAlive, maxPermits, queueTimeout,
                Math.max(minThreads, 0),
                maxThreads > 0 ? maxThreads : Integer.MAX_VALUE,
                new SynchronousQueue<>(), logger);
    }
}
