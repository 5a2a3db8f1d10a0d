package com.soldanor.monitoring;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Running total of recorded amounts.
 */
public class TimeAccumulator {

    private final AtomicLong total = new AtomicLong();

    public void add(long amount) {
        this.total.addAndGet(amount);
    }

    public void record(int amount) {
        add(amount);
    }

    /**
     * Adds the elapsed time of an event; the event code is not kept.
     */
    public void recordElapsed(long elapsed, int event) {
        add(elapsed);
    }

    long getTotal() {
        return this.total.get();
    }
}
