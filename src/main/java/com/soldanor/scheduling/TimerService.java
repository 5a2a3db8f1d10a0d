package com.soldanor.scheduling;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A named timer running {@link TimerTask}s on its own daemon thread.
 */
public class TimerService
{
    private final Timer timer;

    public TimerService(final String name)
    {
        this.timer = new Timer(name, true);
    }

    public void schedule(final TimerTask task, final long delay)
    {
        this.timer.schedule(task, delay);
    }

    public void schedule(final TimerTask task, final long delay, final long period)
    {
        this.timer.schedule(task, delay, period);
    }
}
