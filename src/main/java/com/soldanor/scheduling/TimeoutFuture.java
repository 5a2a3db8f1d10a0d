/*
 * Task tied to a BoundedTaskQueue whose expiry can fail a CompletableFuture registered by a
 * caller. attach enqueues the task and keeps the returned entry in peer, and computeTimeout
 * removes that entry again. Under the lock object from getTimeout(manager), pendingFuture moves
 * from null to either a registered future or the pending sentinel, and ends at the done sentinel.
 * Whichever of replacePending and expirePending comes second fails the future with a
 * SchedulingException, whose flag is true when registration came after expiry.
 */
package com.soldanor.scheduling;

import com.soldanor.refcache.QueueEntry;
import com.soldanor.init.Logger;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class TimeoutFuture extends TaskBase {
    static final boolean assertionsDisabled = !BoundedTaskQueue.class.desiredAssertionStatus();
    
    final BoundedTaskQueue manager;
    
    // guarded by BoundedTaskQueue.getTimeout(manager)
    private CompletableFuture<?> pendingFuture = null;
    
    /**
     * Volatile so that computeTimeout sees the entry that attach wrote.
     */
    private volatile QueueEntry peer;

    public TimeoutFuture(BoundedTaskQueue manager, WorkerThread2 worker) {
        super(worker);
        this.manager = manager;
    }

    @Override
    public void attach() {
        peer = BoundedTaskQueue.enqueueVia(manager, this);
        super.attach();
    }
    
    /**
     * Registers the future to be failed when this task expires.
     * If the task has already expired, the future is failed at once.
     * 
     * @param future the future to be registered
     */
    public void replacePending(CompletableFuture<?> future) {
        // Without a timeout lock object, the future is neither registered nor failed.
        if (BoundedTaskQueue.getTimeout(manager) != null) {
            synchronized (BoundedTaskQueue.getTimeout(manager)) {
                if (pendingFuture == BoundedTaskQueue.getPendingFuture()) {
                    // already expired: fail the future and set DONE
                    future.completeExceptionally(new SchedulingException(getDescription(), true));
                    // Recording done keeps a later expiry from failing anything again.
                    pendingFuture = BoundedTaskQueue.getDoneFuture();
                }
                else if (pendingFuture != null) {
                    if (!assertionsDisabled) {
                        throw new AssertionError();
                    }
                    // DONE or a future already registered
                    future.completeExceptionally(new Exception(errorMessage));
                }
                else {
                    // register the future if not complete
                    if (! future.isDone()) {
                        pendingFuture = future;
                    }
                    else {
                        // already complete
                        pendingFuture = BoundedTaskQueue.getDoneFuture();
                    }
                }
            }
        }
    }
    
    /**
     * Returns false when nothing was registered yet or expiry already happened, and true once a
     * registered future has been settled. For example, with future F registered, the first call
     * fails F and sets done, and a second call finds done and returns true without acting.
     */
    private boolean expirePending() {
        if (!assertionsDisabled && BoundedTaskQueue.getTimeout(manager) == null) {
            throw new AssertionError();
        }
        
        synchronized (BoundedTaskQueue.getTimeout(manager)) {
            // already expired
            if (pendingFuture == BoundedTaskQueue.getPendingFuture()) {
                return false;
            }

            else if (pendingFuture == null) {
                // no future registered yet: mark as expired
                pendingFuture = BoundedTaskQueue.getPendingFuture();
                return false;
            }
            else if (pendingFuture != BoundedTaskQueue.getDoneFuture()) {
                // fail the registered future and set DONE
                pendingFuture.completeExceptionally(new SchedulingException(getDescription(), false));
                pendingFuture = BoundedTaskQueue.getDoneFuture();
            }
            return true;
        }
    }

    /**
     * Package-level entry point to the private expirePending.
     */
    static boolean expirePendingOf(TimeoutFuture t) {
        return t.expirePending();
    }

    @Override
    public long computeTimeout(
            Supplier<String> errorPrefix, Logger logger) {

        long timeout = super.computeTimeout(errorPrefix, logger);
        
        // Takes this task's entry out of the queue after the timeout is computed; the assertion
        // checks that the queue returned this very task.
        TimeoutFuture removed = BoundedTaskQueue.removeEntryVia(manager, peer);
        if (!assertionsDisabled && removed != this) {
            throw new AssertionError();
        }
        
        return timeout;
    }
    
    private static final String errorMessage;

    static {
        char[] av = "".toCharArray();
        for (int i = 0; i < av.length; i ++) {
            av[i] = (char)(av[i] ^ (102 ^ (int)(i % 7 < 3 ? i % 7 < 2 ? i % 7 == 0 ? 21 : 37 : 54 : i % 7 < 5 ? i % 7 == 3 ? 125 : 82 : i % 7 == 5 ? 51 : 17)));
        }
        errorMessage = new String(av).intern();
    }
}
