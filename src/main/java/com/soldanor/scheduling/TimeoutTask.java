package com.soldanor.scheduling;

import com.soldanor.init.Logger;

import java.util.Arrays;
import java.util.TimerTask;

/**
 * Fires when a thread has run past its timeout: drops its own entry from
 * the owner and logs the thread and its current stack.
 */
class TimeoutTask extends TimerTask {

    private final ThreadTimeouts owner;
    private final Thread thread;
    private final String title;
    private final long timeout;
    private final Logger logger;

    TimeoutTask(ThreadTimeouts owner, Thread thread, String title, long timeout, Logger logger) {
        this.owner = owner;
        this.thread = thread;
        this.title = title;
        this.timeout = timeout;
        this.logger = logger;
    }

    @Override
    public void run() {
        ThreadTimeouts.getTasksByThread(owner).remove(thread, this);
        if (logger != null) {
            logger.warn((title != null ? title : thread.getName()) + " " + timeout + " "
                    + Arrays.toString(thread.getStackTrace()));
        }
    }
}
