package com.soldanor.scheduling;

/**
 * A {@link TimedAction} that may refuse to run at the scheduled time.
 */
interface CheckedTimedAction extends TimedAction
{
    boolean tryActivate(long scheduledTime);
}
