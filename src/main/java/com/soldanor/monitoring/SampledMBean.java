package com.soldanor.monitoring;

/**
 * Base class of the standard MBeans whose figures are refreshed by a periodic sample.
 */
public abstract class SampledMBean extends BasicMBean {

    /**
     * Refreshes the figures; called on a timer by the code that registers the MBean.
     */
    public abstract void takeSample();
}
