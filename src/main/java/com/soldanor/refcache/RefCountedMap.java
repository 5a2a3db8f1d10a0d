package com.soldanor.refcache;

import java.util.concurrent.ConcurrentHashMap;

public class RefCountedMap<Key, Value> {
  private final ConcurrentHashMap<Key, RefCountedValue> counts;
  
  public RefCountedMap() {
    counts = new ConcurrentHashMap<>();
  }
  
  public RefCountedMap(int initialCapacity, float loadFactor, int concurrencyLevel) {
    counts = new ConcurrentHashMap<>(initialCapacity, loadFactor, concurrencyLevel);
  }
  
  /**
   * Acquires a value.
   * @return {@code null} if a new item has been created, {@code value} if an existing item has been found
   */
  public Value acquire(Key key, Value value) {
    while (true) {
      RefCountedValue item = this.counts.get(key);
      if (item == null) {
        item = new RefCountedValue(this, value);
        RefCountedValue foundItem = this.counts.putIfAbsent(key, item);
        if (foundItem == null) {
          return null;
        }
        item = foundItem;
      }
      while (true) {
        int refCount = item.refCount.get();
        assert refCount >= 0;
        if (refCount == 0) {
          break;
        }
        if (item.refCount.compareAndSet(refCount, refCount + 1)) {
          return (Value) item.value;
        }
      }
    }
  }
  
  /**
   * Releases an item and signals if the item is no more referenced.
   * @return {@code true} if the item has been removed (#ref = 0), {@code false} if #ref > 0.
   */
  public boolean release(Key key) {
    RefCountedValue item = this.counts.get(key);
    assert item != null;
    int refCount = item.refCount.decrementAndGet();
    assert refCount >= 0;
    if (refCount == 0) {
      this.counts.remove(key);
      return true;
    }
    return false;
  }
  
  private int size() {
    return this.counts.size();
  }
}
