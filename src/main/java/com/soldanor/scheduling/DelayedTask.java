package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.TimerEntry;
import com.soldanor.kernel.scheduling.impl.TimerQueue;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A reusable timer entry holding at most one pending action. The action
 * is set and taken through atomic transitions of the {@code state} field.
 */
class DelayedTask extends TimerEntry implements TaskSlot
{
    /**
     * The pending action; null when the entry is idle, {@code EMPTY} when
     * the action has been taken.
     */
    private volatile TimedAction     state = null;
    
    
    private final static AtomicReferenceFieldUpdater<DelayedTask, TimedAction> STATE_UPDATER = 
            AtomicReferenceFieldUpdater.newUpdater(DelayedTask.class, TimedAction.class, "state");

    private long delay;  

    private long deadline;

    private volatile long scheduledAt = -1 ; 
    
    private static TimedAction EMPTY = new NullSlot();
    
    private DelayedTask(final TimerQueue owner)
    {
        super(owner, false);
    }

    /**
     * Tries to schedule the given action at the given time. If an action
     * has already been taken, the request is refused when the entry is
     * due later than the given deadline.
     *  
     * @param   slot        the action to queue
     * @param   delay       the value passed to the action when it is run
     * @param   deadline    the absolute time, in milliseconds, in which 
     *                      the action is to be processed.
     * @return true if the action has been scheduled.
     */
    @Override
    public boolean trySchedule(final TimedAction slot, final long delay, final long deadline)
    {
        if (state == EMPTY)
        {
            if ((scheduledAt != -1 ? scheduledAt : this.deadline) > deadline)
                // the entry has a later arrival
                return false;
        }
        else
        {
            assert(state == null);
        }
        this.deadline   = deadline;
        this.delay      = delay;
        
        final TimedAction old = STATE_UPDATER.getAndSet(this, slot);
        if (old == null)
        {
            scheduledAt = deadline;
            enqueue(deadline);
            return true;
        }
        assert(old == EMPTY);
        return true;
    }

    @Override
    public TimedAction take()
    {
        final TimedAction cell = this.state;
        if (cell == EMPTY)
            return null;

        if (cell != null)
        {
            if (!STATE_UPDATER.compareAndSet(this, cell, EMPTY))
            {
                // another thread has taken the action
                assert(state == null || state == EMPTY);
                return null;
            }
            return cell;
        }
        return null;
    }
    
    @Override
    public boolean isOccupied()
    {
        final TimedAction cell = this.state;
        if (cell == null )
             return false;
        
        if (cell == EMPTY)
            return false;
        
        return true;            
    }

    @Override
    public long pollDelay()
    {
        assert(state != null && scheduledAt != -1);
        assert(System.currentTimeMillis() >= scheduledAt);
        scheduledAt = -1;

        // If the action has been taken, go back to the idle state;
        // otherwise stay scheduled at the current deadline.
        if (STATE_UPDATER.compareAndSet(this, EMPTY, null))
        {
            return -1;
        }
        final long next = deadline;
        scheduledAt = next;
        return next;
    }

    @Override
    public void fire()
    {
        assert(state != null && scheduledAt != -1);
        assert(System.currentTimeMillis() >= scheduledAt);

        // the action has been taken from another thread 
        final TimedAction cell = this.state;
        if (cell == EMPTY)
            return;
        
        final long interval = delay;
        
        if (deadline > System.currentTimeMillis())
        {
            // not due yet
            if (this.state == cell)
                return;
        }
        
        // due: take the action and run it
        else if (STATE_UPDATER.compareAndSet(this, cell, EMPTY))
        {
            cell.execute(interval);
            return;
        }
    }
    
    @Override
    public void cleanup()
    {
    }  
    

}
