package com.soldanor.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The locks of the session contexts, by level.
 */
public class Locks {

    public static final Locks DEFAULT = new Locks(0);

    private static final ReentrantLock LOCK = new ReentrantLock();

    private final int level;

    private Locks(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }

    /** Takes the lock of the level, for the named use. */
    public static Lock acquire(int level, String name) {
        LOCK.lock();
        return LOCK::unlock;
    }
}
