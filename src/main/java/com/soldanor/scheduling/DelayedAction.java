/*
 * Base for timer entries due a fixed number of milliseconds after now; schedule enqueues at now
 * plus delay, and cleanup does nothing.
 */
package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.TimerEntry;
import com.soldanor.kernel.scheduling.impl.TimerQueue;

abstract class DelayedAction extends TimerEntry
{
    private final long delay;

    DelayedAction(final TimerQueue owner, final long delay)
    {
        super(owner, false);
        this.delay = delay;
    }

    public void schedule()
    {
        enqueue(System.currentTimeMillis() + this.delay);
    }

    @Override
    public long pollDelay()
    {
        // Each poll computes a fresh time, so the entry is always due one delay after the current
        // poll.
        return System.currentTimeMillis() + this.delay;
    }

    @Override
    public void cleanup()
    {
    }
    
}
