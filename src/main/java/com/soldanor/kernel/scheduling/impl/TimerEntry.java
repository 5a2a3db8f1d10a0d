package com.soldanor.kernel.scheduling.impl;

/**
 * An entry of a {@link TimerQueue}. When due, the queue calls {@link #fire()},
 * then {@link #pollDelay()}: a non-negative result is the absolute time at which
 * the entry is queued again, -1 drops it.
 */
public abstract class TimerEntry
{
    private final TimerQueue owner;

    long dueTime;

    protected TimerEntry(final TimerQueue owner, final boolean daemon)
    {
        this.owner = owner;
    }

    /**
     * Queues this entry to be fired at the given absolute time, in milliseconds.
     */
    protected final void enqueue(final long dueTime)
    {
        this.owner.add(this, dueTime);
    }

    public abstract long pollDelay();

    public abstract void fire();

    public abstract void cleanup();
}
