package com.soldanor.metrics;

/**
 * A source of periodic samples.
 */
public abstract class Sampler {

    /**
     * @return the current sample
     */
    public abstract long sample();
}
