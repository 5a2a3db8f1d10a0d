/*
 * An empty Standard MBean interface, so an implementing MBean exposes no attributes or operations.
 */
package com.soldanor.jmx;

public interface LogMBean {
}
