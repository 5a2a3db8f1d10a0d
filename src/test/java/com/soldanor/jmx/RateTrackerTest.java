package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RateTrackerTest {

    // Runs one interval of 200 ms in which the given values are recorded and returns
    // {rate, lowest possible rate, highest possible rate} for the expected growth.
    private static long[] interval(long expected, long[][] before, long[][] during) throws InterruptedException {
        long start = System.currentTimeMillis();
        RateTracker tracker = new RateTracker();
        for (long[] r : before) {
            tracker.record(r[0], r[1]);
        }
        tracker.reset();
        Thread.sleep(200);
        tracker.rotate();
        long end = System.currentTimeMillis();
        for (long[] r : during) {
            tracker.record(r[0], r[1]);
        }
        long rate = tracker.rate();
        return new long[] { rate, expected * 1000 / (end - start), expected * 1000 / 200 };
    }

    @Test
    void ratePerSecondCountsGrowthOncePerKey() throws InterruptedException {
        // key 1 grows by 4000, key 2 by 6000; the second value for key 1 in the same interval is ignored
        long[] r = interval(10000, new long[][] { { 1, 1000 }, { 2, 500 } },
                new long[][] { { 1, 5000 }, { 1, 900000 }, { 2, 6500 } });
        assertTrue(r[0] >= r[1] && r[0] <= r[2], r[0] + " not in [" + r[1] + "," + r[2] + "]");
    }

    @Test
    void restartedCounterAddsItsNewValue() throws InterruptedException {
        // key 7 went from 9000 down to 3000: the counter restarted, so 3000 is new growth
        long[] r = interval(3000, new long[][] { { 7, 9000 } }, new long[][] { { 7, 3000 } });
        assertTrue(r[0] >= r[1] && r[0] <= r[2], r[0] + " not in [" + r[1] + "," + r[2] + "]");
    }
}
