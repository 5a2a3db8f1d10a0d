package com.soldanor.monitoring;

/**
 * Reads how much a TimeAccumulator grew since the last snapshot.
 */
public class TimeSampler {

    private final TimeAccumulator source;
    private volatile long base;
    private volatile double value;

    /**
     * @param source the accumulator to read
     * @param flag not used (all callers pass false)
     */
    public TimeSampler(TimeAccumulator source, boolean flag) {
        this.source = source;
        this.base = source.getTotal();
    }

    /**
     * Takes the current total as the base for the next delta.
     */
    public void snapshot() {
        this.base = this.source.getTotal();
    }

    /**
     * @return the amount added since the last snapshot
     */
    public double getDelta() {
        return this.source.getTotal() - this.base;
    }

    /**
     * Keeps the amount added since the last sample (or snapshot) as the value, and starts over.
     */
    public void sample() {
        long total = this.source.getTotal();
        this.value = total - this.base;
        this.base = total;
    }

    /**
     * @return the amount found by the last sample
     */
    public double getValue() {
        return this.value;
    }
}
