package com.soldanor.monitoring;

/**
 * Base class of the standard MBeans registered by the server.
 */
public abstract class BasicMBean {
}
