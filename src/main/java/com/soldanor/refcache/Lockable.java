package com.soldanor.refcache;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Value that LockedCache locks on acquire and may drop on release.
 */
public interface Lockable {
  ReentrantLock getLock();
  boolean isDiscardable();
}
