/*
 * Adapts a java.util.TimerTask to a delayed timer entry; firing calls the task's run on the firing
 * thread rather than through a java.util.Timer.
 */
package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.TimerQueue;

import java.util.TimerTask;

final class TimerTaskAction extends DelayedAction
{
    final TimerTask task;

    TimerTaskAction(final TimerQueue owner, 
            final long delay, 
            final TimerTask task)
    {
        super(owner, delay);
        this.task = task;
    }

    @Override
    public void fire()
    {
        this.task.run();
    }
    

}
