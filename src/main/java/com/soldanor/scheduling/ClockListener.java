package com.soldanor.scheduling;

/**
 * A listener for timing events.
 */
public interface ClockListener
{
    /**
     * Notifies a tick.
     * 
     * @param delay  The delay in milliseconds.
     */
    void onTick(long delay);
    
    /**
     * Notifies an event.
     * 
     * @param event  The event code.
     * @param delay  The delay in milliseconds.
     */
    void onEvent(int event, long delay);
    
}
