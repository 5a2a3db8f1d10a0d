package com.soldanor.jmx;

import java.util.List;

/**
 * Standard MBean interface of the server load figures.
 */
public interface LoadMBean {
    public Integer getTotalJVMThreads();
    public Integer getTotalPoolQueue();
    public Integer getTotalPooledThreads();
    public Integer getActivePooledThreads();
    public Integer getWaitingPooledThreads();
    public Integer getQueueStageSnapshot();
    public Integer getQueueStageEvents();
    public Integer getQueueStagePump();
    public Integer getQueueStageHTTPAccept();
    public Integer getQueueStageMPNExecutor();
    public Integer getQueueStageMPNNotifier();
    public Integer getQueueStageHandshake();
    public List<String> getThreadPools();
    public Integer getCurrentNIOWriteQueue();
    public Long getCurrentNIOWriteQueueWait();
    public Integer getActiveNIOWriteSelectors();
    public Integer getTotalNIOSelectors();
    public Integer getExtraSleepMillis();
    public Integer getExtraWaitMillis();
    public Integer getAveragePoolQueueWait();
    public Integer getDelayMillis();

    public void enableThreadInspection();
    public void disableThreadInspection();
}
