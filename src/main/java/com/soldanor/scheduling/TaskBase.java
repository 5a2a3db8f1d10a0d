package com.soldanor.scheduling;

import com.soldanor.init.Logger;

import java.util.function.Supplier;

/**
 * A task queued for a worker, timed from the moment it is attached.
 */
public abstract class TaskBase
{
    protected final WorkerThread2 worker;

    private volatile long attachTime = -1;

    protected TaskBase(final WorkerThread2 worker)
    {
        this.worker = worker;
    }

    public void attach()
    {
        this.attachTime = System.currentTimeMillis();
    }

    /**
     * @return the milliseconds since the task was attached, or 0 if not attached
     */
    public long age()
    {
        final long t = this.attachTime;
        return t < 0 ? 0 : System.currentTimeMillis() - t;
    }

    public String getDescription()
    {
        return this.worker != null ? this.worker.getName() : String.valueOf(this);
    }

    /**
     * @return the time the task waited since it was attached
     */
    public long computeTimeout(final Supplier<String> errorPrefix, final Logger logger)
    {
        final long waited = age();
        if (logger != null && logger.isDebugEnabled())
            logger.debug(errorPrefix.get() + waited);
        return waited;
    }
}
