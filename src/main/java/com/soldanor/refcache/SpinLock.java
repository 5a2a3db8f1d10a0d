package com.soldanor.refcache;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Non-reentrant busy-wait lock: lock spins on a compare-and-set until the flag goes from false to
 * true, and unlock clears the flag without checking which thread holds it.
 */
public final class SpinLock {
  private AtomicBoolean locked;
  
  public SpinLock() {
    locked = new AtomicBoolean(false);
  }
  
  public void lock() {
    while (!locked.compareAndSet(false, true))
      ;
  }
  
  public boolean tryLock() {
    return locked.compareAndSet(false, true);
  }
  
  public void unlock() {
    locked.set(false);
  }
}
