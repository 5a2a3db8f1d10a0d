package com.soldanor.refcache;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class RefCountedSet<Value> {
  private final ConcurrentHashMap<Value, RefCountedItem> counts;
  
  public RefCountedSet() {
    counts = new ConcurrentHashMap<>();
  }
  
  public RefCountedSet(int initialCapacity, float loadFactor, int concurrencyLevel) {
    counts = new ConcurrentHashMap<>(initialCapacity, loadFactor, concurrencyLevel);
  }
  
  /**
   * Acquires a value.
   * @return {@code null} if a new item has been created, {@code value} if an existing item has been found
   */
  public Value acquire(Value value) {
    while (true) {
      RefCountedItem item = this.counts.get(value);
      if (item == null) {
        item = new RefCountedItem(this, value);
        RefCountedItem foundItem = this.counts.putIfAbsent(value, item);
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
   * Releases an item and signals if the item is no more referenced or was already released.
   * @return {@code true} if the item was found and has been removed (#ref = 0), {@code false} if no item was found or #ref > 0.
   */
  public boolean release(Value value) {
    RefCountedItem item = this.counts.get(value);
    if (item == null) {
      assert false;
    }
    else {
      int refCount = item.refCount.decrementAndGet();
      assert refCount >= 0;
      if (refCount == 0) {
        this.counts.remove(value);
        return true;
      }
    }
    return false;
  }
  
  private int size() {
    return this.counts.size();
  }
  
  public Collection<Value> keys() {
    return Collections.unmodifiableCollection(this.counts.keySet());
  }
}
