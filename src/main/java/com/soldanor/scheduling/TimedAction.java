package com.soldanor.scheduling;

/**
 * An action run by a timer entry.
 */
interface TimedAction
{
    void execute(long interval);
}
