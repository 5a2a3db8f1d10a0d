/*
 * Runs per-thread timeouts on one shared daemon Timer. schedule registers a TimeoutTask for a
 * thread and starts it after threadTimeout milliseconds, while cancel removes that task and
 * cancels it. tasksByThread holds the pending task for each thread and is reachable from package
 * code through getTasksByThread.
 */
package com.soldanor.scheduling;

import com.soldanor.init.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadTimeouts {
   
    private static final ThreadTimeouts instance;
    
    public static ThreadTimeouts getInstance() {
        return instance;
    }
    
    /**
     * A daemon timer, so pending timeouts do not keep the JVM alive.
     */
    private final Timer timer = new Timer(timerName, true);
    private final Map<Thread, TimerTask> tasksByThread = new ConcurrentHashMap<Thread, TimerTask>();
    
    private ThreadTimeouts() {
    }
    
    public static void schedule(Thread runningThread, long threadTimeout, Logger logger) {
        getInstance().scheduleTask(runningThread, null, threadTimeout, logger);
    }
    
    public static void scheduleNamed(Thread runningThread, String threadTitle, long threadTimeout, Logger logger) {
        getInstance().scheduleTask(runningThread, threadTitle, threadTimeout, logger);
    }
    
    public static void cancel(Thread runningThread) {
        getInstance().cancelTask(runningThread);
    }

    private void scheduleTask(
            Thread runningThread, String threadTitle, long threadTimeout, Logger logger) {
        
        // at most one pending timeout per thread
        if (tasksByThread.containsKey(runningThread)) {
            // A repeat call while a task is pending is ignored and keeps the first deadline; call
            // cancel first to set a new one.
            return;
        }
        
        TimerTask r = new TimeoutTask(this, runningThread, threadTitle, threadTimeout, logger);
        // Recorded before scheduling so the map already holds the task when it fires.
        tasksByThread.put(runningThread, r);

        timer.schedule(r, threadTimeout);
    }

    private void cancelTask(Thread runningThread) {
        // Cancelling a thread that has no pending task does nothing.
        TimerTask r = tasksByThread.remove(runningThread);
        
        if (r != null) {
            r.cancel();
        }
    }

    static Map<Thread, TimerTask> getTasksByThread(ThreadTimeouts timeouts) {
        return timeouts.tasksByThread;
    }
    
    private static final String timerName;

    static {
        char[] av = "".toCharArray();
        for (int i = 0; i < av.length; i ++) {
            av[i] = (char)(av[i] ^ (108 ^ (int)(i % 7 < 3 ? i % 7 < 2 ? i % 7 == 0 ? 79 : 90 : 50 : i % 7 < 5 ? i % 7 == 3 ? 35 : 61 : i % 7 == 5 ? 69 : 13)));
        }
        timerName = new String(av).intern();
        // created after the timer name is set
        instance = new ThreadTimeouts();
    }

}
