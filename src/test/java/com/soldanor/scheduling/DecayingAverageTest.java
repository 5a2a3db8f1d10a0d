package com.soldanor.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DecayingAverageTest {

    @Test
    void readingTheAverageLeavesItUnchanged() {
        DecayingAverage average = new DecayingAverage(true);
        long now = System.currentTimeMillis();
        average.addSample(10, now);
        average.addSample(10, now + 50);
        assertEquals(10, average.average());
        assertEquals(10, average.average());
    }
}
