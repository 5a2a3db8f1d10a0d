package com.soldanor.scheduling;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WorkerThreadTest {

    @Test
    void samplesUntilEverySampleIsDone() throws Exception {
        Sample a = new Sample("a");
        Sample b = new Sample("b");
        b.done = true;
        WorkerThread t = new WorkerThread(name -> {
            a.done = true; // one measurement is enough
            return name.equals("a") ? 0.75 : 1.0;
        }, new Sample[] { a, b });
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
        assertEquals(0.75, a.ratio);
        assertTrue(a.lastTime > 0);
        assertEquals(0.0, b.ratio); // already done, never sampled
    }
}
