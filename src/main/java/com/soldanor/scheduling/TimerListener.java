package com.soldanor.scheduling;

/**
 * Receives the firings of a timer.
 */
interface TimerListener
{
    /**
     * @param missed the number of missed firings
     */
    void onTimer(long missed);
}
