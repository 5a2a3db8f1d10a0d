package com.soldanor.monitor;

/**
 * Receives the statistics snapshots taken by the monitor.
 */
public interface StatisticsConsumer {

    public String getItemName();
    public boolean isEnabled();
    public void publishStatistics(StatisticsSnapshot snapshot);
}
