/*
 * Exposes a scheduler pool's settings and live figures by reading a shared TaskContext, leaving
 * sizes, the base count, the offset and the delays to subclasses. When context.async is set, the
 * rate limiter joins in: its size is added to totals, its waiting time drives getWaitTime, and
 * reset evicts its expired entries. Waiting state is read from context.newState() on each call.
 */
package com.soldanor.scheduling;

public abstract class SchedulerBase {

    final TaskContext context;
    
    public SchedulerBase(TaskContext context) {
        this.context = context;
    }
    
    public String getName() {
        return context.name;
    }

    public ThreadGroup getThreadGroup() {
        return context.group;
    }
    
    public TaskHandle getScheduler() {
        return context.type;
    }
    
    public boolean accepts(TaskHandle handle) {
        return context.hasAncestorType(handle);
    }

    public boolean isPersistent() {
        return context.shared;
    }

    public boolean isEnabled() {
        return context.async;
    }

    public abstract int getMinSize();

    public abstract int getMaxSize();

    /**
     * @return the permit limit (0 when unset), or <code>null</code> when not enabled
     */
    public Integer getLimit() {
        return context.async ? (context.maxPermits != null ? context.maxPermits : 0) : null;
    }

    public boolean isWaiting() {
        return context.newState().isWaiting();
    }

    public boolean isPending() {
        return context.newState().isStarted() && ! context.newState().isWaiting();
    }

    public long getRemaining() {
        // Gives -1 when not waiting, so callers can tell that case apart from a zero wait.
        return context.newState().isWaiting() ? context.newState().getWaitTotal() : -1;
    }

    public final Integer getExtra() {
        return context.async ? context.rateLimiter.size() : null;
    }
    
    public final int getTotal() {
        if (context.async) {
            // Adds the rate limiter's size only in async mode; for example, a count of 5 plus 3
            // held by the limiter gives 8.
            return getCount() + context.rateLimiter.size();
        }
        else {
            return getCount();
        }
    }
    
    public abstract boolean isReady();
    
    public abstract long getOffset();

    public abstract long getMaxDelay();

    public abstract long getMinDelay();
    
    public final int getCount() {
        int count = computeCount();
        // Shared async pools add the subclass offset, and the long sum is narrowed back to int.
        if (context.async && context.shared) {
            count = (int)(count + getOffset());
        }
        // While waiting with statistics on, every count read is also pushed into the wait state.
        if (context.newState().isWaiting() && Statistics.isEnabled()) {
            context.newState().updateCount(count);
        }
        return count;
    }

    protected abstract int computeCount();

    /**
     * @return the elapsed wait time (never negative), or <code>-1</code> when not waiting
     */
    public final long getElapsed() {
        if (context.newState().isWaiting()) {
            long elapsed = context.newState().getWaitElapsed();
            if (elapsed >= 0L) {
                return elapsed;
            }
            return 0L;
        }
        return -1L;
    }

    public final long getWaitTime() {
        long waitTime = 0L;
        if (context.async) {
            // A null waiting time from the limiter counts as 0.
            Long w = context.rateLimiter.waitingTime();
            waitTime = w != null ? w : 0L;
        }
        long other = 0L;
        if (context.permits != null) {}
        return Math.max(waitTime, other);
    }

    /**
     * @return how long the oldest task held back by this pool has waited, 0 when none waits
     *         (as for an idle pool)
     */
    public final long getWakeTime() {
        return getWaitTime();
    }

    public final void reset() {
        if (context.async) {
            // Only the async limiter holds entries to evict; otherwise reset does nothing.
            context.rateLimiter.evictExpired();
        }
    }

    // prefers the rate limiter's next time when a rate limit is set
    public final long getDelay() {
        if (context.maxPermits != null) {
            Long next = context.rateLimiter.waitingTime();
            if (next != null) {
                return next;
            }
        }
        // Reached when no rate limit is set or when the limiter reports no waiting time.
        return computeDelay();
    }

    protected abstract long computeDelay();
}
