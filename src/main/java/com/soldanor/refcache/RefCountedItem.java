/*
 * Pairs a value with an atomic reference count, which starts at 1 for the reference held by the
 * creator.
 */
package com.soldanor.refcache;

import java.util.concurrent.atomic.AtomicInteger;

class RefCountedItem {
  public final Object value;
  public final AtomicInteger refCount;
  final RefCountedSet owner;
  
  public RefCountedItem(RefCountedSet owner, Object value) {
    this.owner = owner;
    this.refCount = new AtomicInteger(1);
    this.value = value;
  }
}
