package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.TimerQueue;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.*;

class DelayedTaskTest {

    private static DelayedTask newTask(TimerQueue queue) throws Exception {
        Constructor<DelayedTask> c = DelayedTask.class.getDeclaredConstructor(TimerQueue.class);
        c.setAccessible(true);
        return c.newInstance(queue);
    }

    @Test
    void scheduledActionRunsWhenDue() throws Exception {
        DelayedTask task = newTask(new TimerQueue("test-timer"));
        CountDownLatch ran = new CountDownLatch(1);
        AtomicLong interval = new AtomicLong();
        long start = System.currentTimeMillis();
        assertTrue(task.trySchedule(i -> { interval.set(i); ran.countDown(); }, 7, start + 30));
        assertTrue(task.isOccupied());
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 30);
        assertEquals(7, interval.get());
        assertFalse(task.isOccupied());
    }

    @Test
    void takenActionDoesNotRun() throws Exception {
        DelayedTask task = newTask(new TimerQueue("test-timer"));
        CountDownLatch ran = new CountDownLatch(1);
        TimedAction action = i -> ran.countDown();
        task.trySchedule(action, 0, System.currentTimeMillis() + 30);
        assertSame(action, task.take());
        assertNull(task.take());
        assertFalse(ran.await(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void timerServiceRunsDelayedTask() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        new TimerService("test-service").schedule(new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, 20);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
    }
}
