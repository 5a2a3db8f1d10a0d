package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;
import org.junit.jupiter.api.Test;

class StartStopTaskTest {

    static class Recorder implements Dispatcher, Session {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        boolean active = true;
        boolean released;

        public void startItem(ItemKey l, Session s, ItemRecord item, Mode mode, boolean delayed) {
            calls.add("start " + item.id + " " + delayed);
            if (!delayed) {
                done.countDown();
            }
        }
        public void stopItem(ItemKey l, Session s, ItemRecord item, Mode mode, boolean stopMode) {
            calls.add("stop " + item.id);
        }
        public void prepare() { calls.add("prepare"); }
        public boolean isActive() { return active; }
        public boolean isReleased() { return released; }
        public void release() { released = true; }
    }

    @Test
    void startsAtOnceWithoutDelay() {
        Recorder r = new Recorder();
        new StartTask(new Context(0L, null), r, r, null, new ItemRecord("i1"), Mode.MERGE).run();
        assertEquals(List.of("prepare", "start i1 false"), r.calls);
    }

    @Test
    void delayedStartCompletesOnceAfterTheDelay() throws Exception {
        Recorder r = new Recorder();
        Timer timer = new Timer(true);
        try {
            new StartTask(new Context(20L, timer), r, r, null, new ItemRecord("i2"), Mode.RAW).run();
            assertEquals(List.of("prepare", "start i2 true"), r.calls);
            assertTrue(r.done.await(5, TimeUnit.SECONDS));
            assertEquals(List.of("prepare", "start i2 true", "start i2 false"), r.calls);
        } finally {
            timer.cancel();
        }
    }

    @Test
    void inactiveSessionStartsNothing() {
        Recorder r = new Recorder();
        r.active = false;
        new StartTask(new Context(0L, null), r, r, null, new ItemRecord("i3"), Mode.RAW).run();
        assertEquals(List.of("prepare"), r.calls);
    }

    @Test
    void stopReleasesTheSession() {
        Recorder r = new Recorder();
        new StopTask(new Context(0L, null), r, null, r, new ItemRecord("i4"), Mode.COMMAND).run();
        assertEquals(List.of("stop i4"), r.calls);
        assertTrue(r.released);
    }
}
