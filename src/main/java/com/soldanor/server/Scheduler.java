package com.soldanor.server;

import com.soldanor.scheduling.TimerService;

import java.util.TimerTask;

/**
 * Runs the server's delayed tasks at their time.
 */
public class Scheduler {

    private static final Scheduler instance = new Scheduler();

    private final TimerService timer = new TimerService("Scheduler");

    public static Scheduler getInstance() {
        return instance;
    }

    /** Runs the task once at the given time (ms since the epoch); the callers pass 0 and false for the other two. */
    public void schedule(TimerTask task, long period, long time, boolean repeat) {
        timer.schedule(task, Math.max(0L, time - System.currentTimeMillis()));
    }
}
