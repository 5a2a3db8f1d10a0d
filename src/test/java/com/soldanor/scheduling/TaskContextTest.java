package com.soldanor.scheduling;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.init.Logger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class TaskContextTest {

    @Test
    void runsTaskOnAContextThread() throws Exception {
        ContextNode node = ContextNode.createShared("ctx-test", TaskHandle.EVENTS, null);
        TaskContext ctx = TaskContext.createDefault(node, 2, 1, null, Logger.getLogger("test"));
        AtomicReference<TaskContext> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ctx.runInContext(() -> { seen.set(TaskContext.current()); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(ctx, seen.get());
        assertNull(TaskContext.current());
        SchedulerBase s = ctx.getSettings();
        assertTrue(s.accepts(TaskHandle.EVENTS));
        assertFalse(s.accepts(TaskHandle.SSL));
        assertNull(s.getLimit()); // not asynchronous
        ctx.close();
        assertFalse(ctx.isRunning());
    }

    @Test
    void permitsHoldBackTasksBeyondTheLimit() throws Exception {
        ContextNode node = ContextNode.createSharedAsync("ctx-permits", TaskHandle.OTHER, null);
        TaskContext ctx = TaskContext.create(node, 2, 2, null, 1, null, Logger.getLogger("test"));
        assertEquals(Integer.valueOf(1), ctx.getSettings().getLimit());
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        ctx.runInContext(() -> {
            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        });
        Thread submitter = new Thread(() -> ctx.runInContext(second::countDown));
        submitter.start();
        // the only permit is held by the first task
        assertFalse(second.await(300, TimeUnit.MILLISECONDS));
        assertTrue(ctx.getSettings().getWaitTime() > 0);
        release.countDown();
        assertTrue(second.await(5, TimeUnit.SECONDS));
        submitter.join(5000);
        ctx.close();
    }
}
