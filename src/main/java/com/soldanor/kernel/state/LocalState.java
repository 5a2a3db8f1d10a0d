package com.soldanor.kernel.state;

/**
 * The wait state of a context.
 */
public class LocalState implements StateView
{
    private boolean started;
    private long waitStart = -1L;
    private long waitTotal;
    private int count;

    public synchronized boolean isStarted()
    {
        return started;
    }

    public synchronized boolean isWaiting()
    {
        return waitStart >= 0L;
    }

    /**
     * @return the time spent waiting in total.
     */
    public synchronized long getWaitTotal()
    {
        return waitTotal;
    }

    /**
     * @return the time elapsed since the current wait began.
     */
    public synchronized long getWaitElapsed()
    {
        return System.currentTimeMillis() - waitStart;
    }

    /**
     * Records the count observed while waiting.
     */
    public synchronized void updateCount(final int count)
    {
        this.count = count;
    }

    /**
     * Takes over the given state.
     */
    public void merge(final LocalState from)
    {
        final boolean fromStarted;
        final long fromWaitStart, fromWaitTotal;
        final int fromCount;
        synchronized (from)
        {
            fromStarted = from.started;
            fromWaitStart = from.waitStart;
            fromWaitTotal = from.waitTotal;
            fromCount = from.count;
        }
        synchronized (this)
        {
            started |= fromStarted;
            if (fromWaitStart >= 0L && (waitStart < 0L || fromWaitStart < waitStart))
                waitStart = fromWaitStart;
            waitTotal += fromWaitTotal;
            count = Math.max(count, fromCount);
        }
    }
}
