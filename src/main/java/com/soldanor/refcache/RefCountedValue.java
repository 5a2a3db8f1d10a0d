package com.soldanor.refcache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Map-side counterpart of RefCountedItem: a value plus an atomic count that starts at 1 for the
 * creator's reference.
 */
class RefCountedValue {
  public Object value;
  public AtomicInteger refCount;
  final RefCountedMap owner;
  
  public RefCountedValue(RefCountedMap owner, Object value) {
    this.owner = owner;
    this.refCount = new AtomicInteger(1);
    this.value = value;
  }
}
