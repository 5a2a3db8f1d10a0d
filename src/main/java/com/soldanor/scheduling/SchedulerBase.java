package com.soldanor.scheduling;

public abstract class SchedulerBase {

    final TaskContext settings;
    
    public SchedulerBase(TaskContext context) {
        settings = context;
    }
    
    public String getName() {
        return settings.name;
    }

    public ThreadGroup getThreadGroup() {
        return settings.group;
    }
    
    public TaskHandle getScheduler() {
        return settings.type;
    }
    
    public boolean accepts(TaskHandle handle) {
        return settings.hasAncestorType(handle);
    }

    public boolean isPersistent() {
        return settings.shared;
    }

    public boolean isEnabled() {
        return settings.async;
    }

    public abstract int getMinSize();

    public abstract int getMaxSize();

    /**
     * @return the permit limit (0 when unset), or <code>null</code> when not enabled
     */
    public Integer getLimit() {
        return settings.async ? (settings.maxPermits != null ? settings.maxPermits : 0) : null;
    }

    public boolean isWaiting() {
        return settings.newState().isWaiting();
    }

    public boolean isPending() {
        return settings.newState().isStarted() && ! settings.newState().isWaiting();
    }

    public long getRemaining() {
        return settings.newState().isWaiting() ? settings.newState().getWaitTotal() : -1;
    }

    public final Integer getExtra() {
        return settings.async ? settings.rateLimiter.size() : null;
    }
    
    public final int getTotal() {
        if (settings.async) {
            return getCount() + settings.rateLimiter.size();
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
        if (settings.async && settings.shared) {
            count = (int)(count + getOffset());
        }
        if (settings.newState().isWaiting() && Statistics.isEnabled()) {
            settings.newState().updateCount(count);
        }
        return count;
    }

    protected abstract int computeCount();

    /**
     * @return the elapsed wait time (never negative), or <code>-1</code> when not waiting
     */
    public final long getElapsed() {
        if (settings.newState().isWaiting()) {
            long elapsed = settings.newState().getWaitElapsed();
            if (elapsed >= 0L) {
                return elapsed;
            }
            return 0L;
        }
        return -1L;
    }

    public final long getWaitTime() {
        long waitTime = 0L;
        if (settings.async) {
            Long w = settings.rateLimiter.waitingTime();
            waitTime = w != null ? w : 0L;
        }
        long other = 0L;
        if (settings.permits != null) {}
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
        if (settings.async) {
            settings.rateLimiter.evictExpired();
        }
    }

    // prefers the rate limiter's next time when a rate limit is set
    public final long getDelay() {
        if (settings.maxPermits != null) {
            Long next = settings.rateLimiter.waitingTime();
            if (next != null) {
                return next;
            }
        }
        return computeDelay();
    }

    protected abstract long computeDelay();
}
