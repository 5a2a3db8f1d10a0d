package com.soldanor.jmx;

/**
 * Minimal JMX monitoring and control.
 */
public interface MinimalMBean {
    public java.lang.Boolean getIsFullJMXEnabled();

    /**
     * Exposed as a JMX operation, since it is neither a getter nor a setter.
     */
    public void shutdown();
}
