/*
 * Wraps a TimedAction as a timer entry that fires once. When it is polled, it reports the
 * inherited due time unless the action has already run or a CheckedTimedAction refuses
 * tryActivate, in which case it returns -1.
 */
package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.TimerQueue;

class CancellableTask extends DelayedAction
{
    private TimedAction slot;
    private CheckedTimedAction  timedSlot;
    private final long scheduledTime;

    private CancellableTask(final TimerQueue owner,  
            final TimedAction task, 
            final long scheduledTime, 
            final long delay)
    {
        super(owner, delay);
        this.scheduledTime = scheduledTime;        
        this.slot = task;
        // timedSlot is the same object as slot, but only when the action is a CheckedTimedAction;
        // otherwise it stays null.
        this.timedSlot = task instanceof CheckedTimedAction 
            ? (CheckedTimedAction) this.slot
            : null;
    }
    
    @Override
    public long pollDelay()
    {
        if (this.slot == null)
            return -1;

        if (this.timedSlot == null)
            return super.pollDelay();
        
        if (this.timedSlot.tryActivate(this.scheduledTime))
            return super.pollDelay();
        
        return -1;
    }    
    

    @Override
    public void fire()
    {
        this.slot.execute(this.scheduledTime);
        // Clearing slot makes every later pollDelay return -1.
        this.slot = null;
        this.timedSlot = null;
    }

}
