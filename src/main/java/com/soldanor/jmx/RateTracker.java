/*
 * Turns cumulative per-key counters into a per-second rate. Each period, callers report each key's
 * running total through record, which adds only the growth since the previous period to an
 * accumulator. rotate closes a period and timestamps it, reset snapshots the sampler, and rate
 * divides the sampled delta by the length of the last period.
 */
package com.soldanor.jmx;

import com.soldanor.monitoring.TimeAccumulator;
import com.soldanor.monitoring.TimeSampler;

import java.util.HashMap;

class RateTracker {

    private HashMap<Long, Long> previousValues;
    private HashMap<Long, Long> currentValues;
    private long previousTime;
    private long currentTime;
    private final TimeAccumulator counter;
    private final TimeSampler meter;

    public RateTracker() {
        this.previousValues = new HashMap<Long, Long>();
        this.currentValues = new HashMap<Long, Long>();
        this.counter = new TimeAccumulator();
        this.meter = new TimeSampler(this.counter, false);

        // On this first rotate, previousTime is still 0 and currentTime becomes the current clock
        // time.
        rotate();
    }

    public void rotate() {
        this.previousTime = this.currentTime;
        this.currentTime = System.currentTimeMillis();

        this.previousValues = this.currentValues;
        this.currentValues = new HashMap<Long, Long>();
    }

    public void record(long key, long value) {
        assert (value >= 0);
        // Only the first report of a key in a period counts, so repeated reports do not add the
        // same growth twice.
        if (this.currentValues.containsKey(key)) {
            return;
        } else {
            this.currentValues.put(key, value);
        }
        Long old = this.previousValues.get(key);
        if (old == null) {
            this.counter.add(value);
        } else if ((value >= old)) {
            this.counter.add(value - old);
        } else {
            this.counter.add(value);
        }
    }

    public void reset() {
        this.meter.snapshot();
    }

    public long rate() {
        if (this.currentTime > this.previousTime) {
            long diff = this.currentTime - this.previousTime;
            double count = this.meter.getDelta();
            // For example, a delta of 500 over 2000 ms gives 500 * 1000 / 2000 = 250 per second.
            return (long) (count * 1000 / diff);
        } else {
            // With no elapsed time between the last two rotations, the rate is 0 rather than a
            // division by zero.
            return 0;
        }
    }
}
