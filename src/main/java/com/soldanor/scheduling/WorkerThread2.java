package com.soldanor.scheduling;

/**
 * A worker thread keeping a time counter for the timed tasks it runs.
 */
public class WorkerThread2 extends Thread
{
    private long counter;
    private long startTime;
    private boolean expired;
    private final TaskOwner owner = new TaskOwner();

    /**
     * @return the owner of the tasks run by this thread
     */
    public TaskOwner getOwner()
    {
        return this.owner;
    }

    public WorkerThread2(final Runnable target, final String name)
    {
        super(target, name);
    }

    /**
     * @return the counter so far plus the delay of the task being started
     */
    long startTimed(final long delay)
    {
        return this.counter + delay;
    }

    /**
     * Sets the counter back to the given total; unless kept, the start time
     * becomes the given time.
     */
    void finishTimed(final long total, final long now, final boolean keepStart)
    {
        this.counter = total;
        if (!keepStart)
            this.startTime = now;
    }

    void releaseCurrent(final long delay)
    {
        this.counter -= delay;
    }

    static void setStartTime(final WorkerThread2 w, final long time)
    {
        w.startTime = time;
    }

    static void setExpired(final WorkerThread2 w, final boolean expired)
    {
        w.expired = expired;
    }

    static void setCounter(final WorkerThread2 w, final long counter)
    {
        w.counter = counter;
    }
}
