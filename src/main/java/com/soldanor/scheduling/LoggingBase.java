package com.soldanor.scheduling;

import com.soldanor.monitor.EventsRegistry;

/**
 * Statistics reported through {@link EventsRegistry}.
 */
public abstract class LoggingBase extends Statistics
{
    
    /**
     * Creates a {@code LoggingBase} object not attached
     * to any {@link SchedulerBase}.
     */
    protected LoggingBase() {
        super(null);
    }

    /**
     * Creates a {@code LoggingBase} object attached 
     * to a {@link SchedulerBase} instance.
     * 
     * @param settings the {@link SchedulerBase} instance.
     */
    protected LoggingBase(final SchedulerBase settings) {
        super(settings, null);
    }
    
    /**
     * If statistics are enabled, reports them.
     * 
     * @param taskName the name of this task.
     */
    public void logIfEnabled(final String taskName)
    {        
        if (!Statistics.isEnabled())
            return;

        if (Statistics.isPrimary(this))
        {
            EventsRegistry.reportPrimary(this, taskName);
            return;
        }
        if (Statistics.isSecondary(this))
        {
            EventsRegistry.reportSecondary(this, taskName);
            return;
        }
        assert false;
    }    
    
    public abstract boolean isActive();
}
