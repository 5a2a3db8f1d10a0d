package com.soldanor.i.buffer;

/**
 * State entry of a session, which may be complete or still in progress.
 */
public abstract class TimedEntry {

    public abstract boolean isComplete();
}
