package com.soldanor.kernel.scheduling.impl;

import java.util.PriorityQueue;

/**
 * Fires queued {@link TimerEntry} objects at their due time on a daemon thread.
 */
public class TimerQueue
{
    private final PriorityQueue<TimerEntry> queue =
            new PriorityQueue<>((a, b) -> Long.compare(a.dueTime, b.dueTime));

    private final Thread thread;

    public TimerQueue(final String name)
    {
        this.thread = new Thread(this::runLoop, name);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    synchronized void add(final TimerEntry entry, final long dueTime)
    {
        entry.dueTime = dueTime;
        this.queue.add(entry);
        notifyAll();
    }

    private void runLoop()
    {
        while (true)
        {
            final TimerEntry entry;
            synchronized (this)
            {
                try
                {
                    final TimerEntry head = this.queue.peek();
                    final long wait = head == null ? 0 : head.dueTime - System.currentTimeMillis();
                    if (head == null || wait > 0)
                    {
                        wait(head == null ? 0 : wait);
                        continue;
                    }
                }
                catch (InterruptedException e)
                {
                    return;
                }
                entry = this.queue.poll();
            }
            try
            {
                entry.fire();
                final long next = entry.pollDelay();
                if (next >= 0)
                    add(entry, next);
                else
                    entry.cleanup();
            }
            catch (RuntimeException e)
            {
                entry.cleanup();
            }
        }
    }
}
