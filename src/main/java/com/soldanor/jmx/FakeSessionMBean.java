package com.soldanor.jmx;

/**
 * JMX MBean meta-information.
 * The class must follow the Standard MBean design pattern and provide
 * the name of the MBean interface.
 * The interface and its implementation have to be in the same package.
 */
public interface FakeSessionMBean {

    /**
     * Exposed as the read-only attribute SessionMBeansEnabled, named from the getter.
     */
    public Boolean getSessionMBeansEnabled();
}
