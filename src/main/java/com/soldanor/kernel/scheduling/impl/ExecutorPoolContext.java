package com.soldanor.kernel.scheduling.impl;

import com.soldanor.init.Logger;
import com.soldanor.kernel.state.LocalState;
import com.soldanor.scheduling.ContextHolder;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.ContextTask;
import com.soldanor.scheduling.SchedulerBase;
import com.soldanor.scheduling.TaskContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link TaskContext} running its tasks on a {@link ThreadPoolExecutor}
 * whose threads belong to the context's thread group.
 */
abstract class ExecutorPoolContext extends TaskContext
{
    private final int maxThreads;
    private final int minThreads;
    private final Logger log;
    private final LocalState state = new LocalState();
    private final AtomicInteger threadCount = new AtomicInteger();
    final ThreadPoolExecutor executor;

    // set on first use, possibly while the superclass is being constructed
    private SchedulerBase settings;

    ExecutorPoolContext(ContextNode parent, int maxThreads, int minThreads, Long keepAlive,
            Integer maxPermits, Long queueTimeout, int coreThreads, int poolThreads,
            BlockingQueue<Runnable> queue, Logger logger)
    {
        super(parent, maxPermits, queueTimeout);
        this.maxThreads = maxThreads;
        this.minThreads = minThreads;
        this.log = logger;
        this.executor = new ThreadPoolExecutor(coreThreads, poolThreads,
                keepAlive != null ? keepAlive : 60000L, TimeUnit.MILLISECONDS, queue,
                r -> new PoolThread(this, r));
        if (keepAlive != null && coreThreads > minThreads)
            this.executor.allowCoreThreadTimeOut(true);
    }

    @Override
    protected LocalState newState()
    {
        return state;
    }

    @Override
    public synchronized SchedulerBase getSettings()
    {
        if (settings == null)
            settings = new PoolSettings(this);
        return settings;
    }

    @Override
    public int getMaxThreads()
    {
        return maxThreads;
    }

    @Override
    public int getMinThreads()
    {
        return minThreads;
    }

    @Override
    public void runInContext(final ContextTask task)
    {
        if (permits != null)
            rateLimiter.acquire(permits);
        try
        {
            executor.execute(() -> {
                try
                {
                    task.run();
                }
                catch (RuntimeException e)
                {
                    if (log != null)
                        log.error(name, e);
                }
                finally
                {
                    if (permits != null)
                        rateLimiter.release(permits);
                }
            });
        }
        catch (RuntimeException e)
        {
            if (permits != null)
                rateLimiter.release(permits);
            throw e;
        }
    }

    @Override
    public void close()
    {
        executor.shutdown();
        detach();
    }

    @Override
    public boolean isRunning()
    {
        return !executor.isShutdown();
    }

    private static final class PoolThread extends Thread implements ContextHolder
    {
        private final ExecutorPoolContext context;

        PoolThread(final ExecutorPoolContext context, final Runnable r)
        {
            super(context.group, r, context.name + "-" + context.threadCount.incrementAndGet());
            this.context = context;
            setDaemon(true);
        }

        @Override
        public TaskContext getContext()
        {
            return context;
        }

        @Override
        public Thread getThread()
        {
            return this;
        }
    }

    /**
     * The settings of an {@link ExecutorPoolContext}, read from its executor.
     */
    private static final class PoolSettings extends SchedulerBase
    {
        private final ExecutorPoolContext ctx;

        PoolSettings(final ExecutorPoolContext ctx)
        {
            super(ctx);
            this.ctx = ctx;
        }

        @Override
        public int getMinSize()
        {
            return ctx.getMinThreads();
        }

        @Override
        public int getMaxSize()
        {
            return ctx.getMaxThreads();
        }

        @Override
        public boolean isReady()
        {
            return ctx.isRunning();
        }

        @Override
        public long getOffset()
        {
            return ctx.executor.getQueue().size();
        }

        @Override
        public long getMaxDelay()
        {
            return ctx.rateLimiter != null ? ctx.rateLimiter.headAge() : 0L;
        }

        @Override
        public long getMinDelay()
        {
            return 0L;
        }

        @Override
        protected int computeCount()
        {
            return ctx.executor.getActiveCount();
        }

        @Override
        protected long computeDelay()
        {
            return 0L;
        }
    }
}
