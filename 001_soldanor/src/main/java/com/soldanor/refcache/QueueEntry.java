package com.soldanor.refcache;

public abstract class QueueEntry {
  final OrderedQueue queue;

  public QueueEntry(OrderedQueue queue) {
    this.queue = queue;
  }
  
  public abstract Object remove2();

  public OrderedQueue getQueue() {
    return queue;
  }
}
