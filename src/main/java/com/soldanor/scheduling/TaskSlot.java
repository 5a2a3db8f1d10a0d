package com.soldanor.scheduling;

/**
 * Holds at most one pending {@link TimedAction}.
 */
interface TaskSlot
{
    boolean trySchedule(TimedAction slot, long delay, long deadline);

    TimedAction take();

    boolean isOccupied();
}
