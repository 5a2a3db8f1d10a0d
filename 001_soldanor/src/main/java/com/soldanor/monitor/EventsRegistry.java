package com.soldanor.monitor;

import com.soldanor.scheduling.LoggingBase;
import com.soldanor.scheduling.SchedulerBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the schedulers and the statistics reported to the monitor, by name.
 */
public final class EventsRegistry
{
    private static final Map<String, SchedulerBase> schedulers = new ConcurrentHashMap<>();
    private static final Map<String, LoggingBase> primaries = new ConcurrentHashMap<>();
    private static final Map<String, LoggingBase> secondaries = new ConcurrentHashMap<>();

    private EventsRegistry()
    {
    }

    public static void registerScheduler(final SchedulerBase scheduler)
    {
        schedulers.put(scheduler.getName(), scheduler);
    }

    public static void reportPrimary(final LoggingBase stats, final String name)
    {
        primaries.put(name, stats);
    }

    public static void reportSecondary(final LoggingBase stats, final String name)
    {
        secondaries.put(name, stats);
    }
}
