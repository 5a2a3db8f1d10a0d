package com.soldanor.metrics;

/**
 * A value read on demand.
 */
public abstract class Gauge {

    /**
     * @return the current value
     */
    public abstract long getValue();

    /**
     * @return whether the value can be read now
     */
    public abstract boolean isAvailable();
}
