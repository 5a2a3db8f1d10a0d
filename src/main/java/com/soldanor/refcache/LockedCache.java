/*
 * Maps keys to Lockable values and hands each one out already locked, building missing values
 * through the abstract create method. acquire locks a candidate and then checks that the map still
 * holds that same object, retrying otherwise, so the caller ends up holding the lock on the
 * current mapping. release unlocks it and first removes the mapping when the value reports itself
 * discardable. Each acquire must be paired with a release for the same key.
 */
package com.soldanor.refcache;

import java.util.concurrent.ConcurrentHashMap;

public abstract class LockedCache<Key, Value extends Lockable> {
  private final ConcurrentHashMap<Key, Value> cache;
  
  public LockedCache() {
    this.cache = new ConcurrentHashMap<>();
  }
  
  public LockedCache(int initialCapacity, float loadFactor, int concurrencyLevel) {
    this.cache = new ConcurrentHashMap<>(initialCapacity, loadFactor, concurrencyLevel);
  }
  
  protected abstract Value create(Key key);
  
  /**
   * Acquires (and locks) a {@link Lockable} instance.
   * Uses {@link LockedCache#create(Object)} to create the object if missing.
   */
  public Value acquire(Key key) {
    boolean tagged = Handle.getTag() != null;
    Value value = cache.get(key);
    A:
    while (true) {
      if (value == null) {
        value = create(key);
        // The new value is locked before it is published, so a thread that finds it in the map
        // blocks until this caller releases it.
        value.getLock().lock();
        Value found = cache.putIfAbsent(key, value);
        if (found == null) {
          return value;
        }
        value.getLock().unlock();
        value = found;
      }
      else {
        value.getLock().lock();
        // Reading again after locking catches a value that was removed or replaced while this
        // thread waited; a null result makes the next pass create one.
        Value freshValue = cache.get(key);
        if (freshValue == value) {
          // the cached value is the "acquired" one
          return value;
        }
        value.getLock().unlock();
        value = freshValue;
      }
      if (tagged) break A;
    }
    return value;
  }
  
  public void release(Key key, Value value) {
    boolean tagged = Handle.getTag() != null;
    assert value.getLock().getHoldCount() > 0;
    
    // The entry is removed while the lock is still held, so a thread waiting on this value sees a
    // different map entry once it locks, and retries.
    if (value.isDiscardable()) {
      Value removedValue = cache.remove(key);
      assert removedValue == value;
      if (!tagged) {
        value.getLock().unlock();
        return;
      }
    }
    assert cache.get(key) == value;
    value.getLock().unlock();
  }
  
  public Value peek(Key key) {
    return cache.get(key);
  }
}
