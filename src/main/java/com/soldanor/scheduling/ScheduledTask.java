/*
 * Runnable task that, on a WorkerThread2, runs through runTimed. It takes firstRun from
 * remainingTime, clears the worker's start time and expired flag, calls execute only if shouldRun
 * agrees, then reschedules. On any other thread, run simply calls execute.
 */
package com.soldanor.scheduling;

public
abstract
class ScheduledTask
extends Delay
implements Runnable {
    
    public ScheduledTask(boolean delay) {
        super(delay);
    }

    /**
     * Overrides to change whether the task should run.
     * 
     * @param firstRun  value computed by <code>remainingTime()</code>
     *                  before the run
     *                  
     * @return whether <code>execute()</code> should run
     */
    public boolean shouldRun(int firstRun) {
        return true;
    }
    
    public abstract void execute();

    @Override
    public 
    void run() {
        Thread t = Thread.currentThread();
        if (t instanceof WorkerThread2) {
            runTimed((WorkerThread2)t);
        }
        else {
            execute();
        }
    }
    
    public
    void runTimed(WorkerThread2 worker) {
        int firstRun = remainingTime(worker);
        WorkerThread2.setStartTime(worker, 0L);
        WorkerThread2.setExpired(worker, false);

        try {
            if( shouldRun(firstRun) ) {
                execute();
            }
        } finally {
            // Placed in finally so the worker is rescheduled even when shouldRun declines or
            // execute throws.
            reschedule(worker, firstRun);
        }
    }

    protected
    void release() {
        // Does nothing when the current thread is not a WorkerThread2.
        Thread t = Thread.currentThread();
        if (t instanceof WorkerThread2) {
            releaseWorker((WorkerThread2)t);
        }
    }
}
