package com.soldanor.scheduling;

/**
 * A branch whose delays are reported to a {@link ClockListener}; the branch is
 * wait-based when synchronous, sleep-based when asynchronous, neither when unspecified.
 */
public abstract class BranchNode
{
    private final Boolean sync;

    private volatile ClockListener delayListener;

    protected BranchNode(final boolean sync, final ClockListener listener)
    {
        this.sync = sync;
        this.delayListener = listener;
    }

    protected BranchNode(final ClockListener listener)
    {
        this.sync = null;
        this.delayListener = listener;
    }

    public boolean isSleepBased()
    {
        return sync != null && !sync;
    }

    public boolean isWaitBased()
    {
        return sync != null && sync;
    }

    public void setDelayListener(final ClockListener listener)
    {
        this.delayListener = listener;
    }
}
