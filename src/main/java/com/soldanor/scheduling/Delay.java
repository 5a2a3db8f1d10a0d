/*
 * Stores a task delay whose sign carries the boolean chosen at construction (negative for true).
 * It passes only the magnitude to a WorkerThread2 when timing starts, when the run is rescheduled
 * and when the worker is released.
 */
package com.soldanor.scheduling;

public 
class Delay {
    static final boolean assertionsDisabled = !WorkerThread2.class.desiredAssertionStatus();

    // the sign records the constructor flag (negative when true); the magnitude is the delay
    private long delay;
    
    public Delay(boolean delay) {
        if (delay) {
            this.delay = -1;
        }
        else {
            this.delay = 1;
        }
    }
    
    public final void setDelay(long d) {
        if (! assertionsDisabled && d <= 0) {
            throw new AssertionError();
        }
        
        // Keeps the current sign and replaces the magnitude. For example, an instance built with
        // true holds -1, setDelay(500) stores -500, and getDelay then returns 500.
        this.delay = (this.delay > 0) ? d : -d;
    }
    
    public final long getDelay() {
        return this.delay > 0 ? this.delay : -this.delay;
    }

    protected final int remainingTime(WorkerThread2 worker) {
        long d = getDelay();
        return (int) (worker.startTimed(d) - d);
    }

    protected final void reschedule(WorkerThread2 worker, int firstRun) {
        boolean negative = this.delay < 0;
        worker.finishTimed(getDelay() + firstRun, System.currentTimeMillis(), negative);
    }

    protected final void releaseWorker(WorkerThread2 worker) {
        worker.releaseCurrent(getDelay());
    }

}
