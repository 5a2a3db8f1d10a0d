package com.soldanor.scheduling;

/**
 * Statistics of a context, optionally attached to its {@link SchedulerBase}.
 */
public class Statistics
{
    protected final SchedulerBase settings;

    protected final Statistics parent;

    protected Statistics(final SchedulerBase settings)
    {
        this(settings, null);
    }

    protected Statistics(final SchedulerBase settings, final Statistics parent)
    {
        this.settings = settings;
        this.parent = parent;
    }

    static Statistics create()
    {
        return new Statistics(null);
    }

    static LoggingBase createPrimary(final SchedulerBase settings)
    {
        return new Primary(settings);
    }

    static LoggingBase createSecondary(final SchedulerBase settings)
    {
        return new Secondary(settings);
    }

    /**
     * @return whether statistics are collected and reported.
     */
    public static boolean isEnabled()
    {
        return true;
    }

    static boolean isPrimary(final Statistics s)
    {
        return s instanceof Primary;
    }

    static boolean isSecondary(final Statistics s)
    {
        return s instanceof Secondary;
    }

    private static final class Primary extends LoggingBase
    {
        Primary(final SchedulerBase settings)
        {
            super(settings);
        }

        @Override
        public boolean isActive()
        {
            return settings != null && settings.isEnabled();
        }
    }

    private static final class Secondary extends LoggingBase
    {
        Secondary(final SchedulerBase settings)
        {
            super(settings);
        }

        @Override
        public boolean isActive()
        {
            return settings != null && settings.isEnabled();
        }
    }
}
