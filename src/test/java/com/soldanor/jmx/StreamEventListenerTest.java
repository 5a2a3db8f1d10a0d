package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StreamEventListenerTest {

    @Test
    void ratesAreTrackedAndReleased() {
        Stream stream = new Stream();
        StreamEventListener listener = new StreamEventListener(stream);

        listener.setMinRate(5.0);
        listener.setMinRate(0.0);
        assertEquals(1, Stream.rateStats(stream).size());
        assertEquals(1, Stream.unlimitedCounter(stream).sum());
        assertEquals(2, Stream.UpdatesManager.rateCounter(Stream.updatesManager(stream)).sum());

        listener.setMaxRate(5.0);
        listener.setMaxRate(-1.0);
        assertTrue(Stream.rateStats(stream).isEmpty());
        assertEquals(0, Stream.unlimitedCounter(stream).sum());
        assertEquals(0, Stream.UpdatesManager.rateCounter(Stream.updatesManager(stream)).sum());
    }

    @Test
    void resizeIsCountedWithItsSize() {
        Stream stream = new Stream();
        new StreamEventListener(stream).onResize(64);
        assertEquals(1, Stream.resizeCounter(stream).sum());
        assertEquals(64, Stream.sizeStats(stream).getMax());
    }
}
