/*
 * Pairs a reentrant lock with an owner field so that a cache can lock the slot, and may discard it
 * once no owner is set.
 */
package com.soldanor.dispatch;

import com.soldanor.refcache.Lockable;
import java.util.concurrent.locks.ReentrantLock;

public class LockedSlot implements Lockable {
    private final ReentrantLock lock=new ReentrantLock();
    public Owner owner=null;

    public LockedSlot() {
    }

    @Override
    public ReentrantLock getLock() {
        return this.lock;
    }

    @Override
    public boolean isDiscardable() {
        return owner == null;
    }
}
