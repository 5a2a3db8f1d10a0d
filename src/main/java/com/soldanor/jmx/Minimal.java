package com.soldanor.jmx;

import com.soldanor.monitoring.BasicMBean;

/**
 * JMX minimal monitoring and control.
 */
public class Minimal extends BasicMBean implements MinimalMBean {

    private Minimal() {
        // Created but not started
        new StopThread();
    }

    /**
     * Creates the minimal MBean.
     *
     * @return the minimal MBean.
     */
    public static Minimal create() {
        return new Minimal();
    }

    // BEGIN MBean interface --------------------------------------------------

    @Override
    public java.lang.Boolean getIsFullJMXEnabled() {
        // Always FALSE; this MBean offers only this attribute and the shutdown operation.
        return Boolean.FALSE;
    }

    @Override
    public void shutdown() {
        // A new StopThread is created for each call.
        new StopThread().start();
    }
    // END MBean interface ----------------------------------------------------
}
