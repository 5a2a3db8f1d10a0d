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

    public static Iterable<SchedulerBase> getSchedulers()
    {
        return schedulers.values();
    }

    /** Session limits the licence poll reports. */
    public interface SessionLimits
    {
        Integer getMaxSessions();
    }

    /** Device limits the licence poll reports. */
    public interface DeviceLimits
    {
        Integer getMaxMPNDevices();
    }

    /** None are published yet; the licence poll counts a missing limit as 0. */
    public static SessionLimits getSessionLimits()
    {
        return null;
    }

    /** None are published yet; the licence poll counts a missing limit as 0. */
    public static DeviceLimits getDeviceLimits()
    {
        return null;
    }

    public static void reportPrimary(final LoggingBase stats, final String name)
    {
        primaries.put(name, stats);
    }

    public static void reportSecondary(final LoggingBase stats, final String name)
    {
        secondaries.put(name, stats);
    }

    private static volatile com.soldanor.jmx.ServerMBean serverMBean;
    private static volatile com.soldanor.jmx.EditionDetailsMBean editionDetailsMBean;
    private static final Map<String, com.soldanor.jmx.ServerSocketMBean> serverSockets = new ConcurrentHashMap<>();

    private static final java.util.Set<StatisticsConsumer> consumers = ConcurrentHashMap.newKeySet();

    /** Adds a receiver of the statistics snapshots. */
    public static void register(final StatisticsConsumer consumer)
    {
        consumers.add(consumer);
    }

    public static void registerServerMBean(final com.soldanor.jmx.ServerMBean bean)
    {
        serverMBean = bean;
    }

    public static com.soldanor.jmx.ServerMBean getServerMBean()
    {
        return serverMBean;
    }

    public static void registerEditionDetailsMBean(final com.soldanor.jmx.EditionDetailsMBean bean)
    {
        editionDetailsMBean = bean;
    }

    public static com.soldanor.jmx.EditionDetailsMBean getEditionDetailsMBean()
    {
        return editionDetailsMBean;
    }

    public static void registerServerSocketMBean(final String name, final com.soldanor.jmx.ServerSocketMBean bean)
    {
        serverSockets.put(name, bean);
    }

    public static com.soldanor.jmx.ServerSocketMBean getServerSocketMBean(final String name)
    {
        return serverSockets.get(name);
    }
}
