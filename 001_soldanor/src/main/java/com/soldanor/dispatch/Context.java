package com.soldanor.dispatch;

import java.util.Timer;

import com.soldanor.init.Logger;

/**
 * The settings under which items are started and stopped.
 */
class Context {

    private static final Logger logger = Logger.getLogger(Context.class.getName());

    private final long startDelay;

    private final Timer scheduler;

    Context(long startDelay, Timer scheduler) {
        this.startDelay = startDelay;
        this.scheduler = scheduler;
    }

    static long getStartDelay(Context context) {
        return context.startDelay;
    }

    static Timer getScheduler(Context context) {
        return context.scheduler;
    }

    static Logger getLogger() {
        return logger;
    }

    /** Tells how items are stopped: false for a plain stop. */
    static boolean stopMode() {
        return false;
    }
}
