package com.soldanor.refcache;

/**
 * The caller's ticket for a value added to an OrderedQueue; remove takes that value back out.
 */
public abstract class QueueEntry {
  final OrderedQueue queue;

  public QueueEntry(OrderedQueue queue) {
    this.queue = queue;
  }
  
  public abstract Object remove();

  public OrderedQueue getQueue() {
    return queue;
  }
}
