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

    long getTotal() {
        return this.total.get();
    }
}
