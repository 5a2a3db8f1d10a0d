package com.soldanor.refcache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable that works a shared IndexedStore: it counts itself as started, inserts fifty values,
 * sleeps briefly so other workers overlap, then acquires each of its nodes with force set and
 * counts itself as finished.
 */
class StressWorker implements Runnable {
  final AtomicInteger finishedCount;
  final AtomicInteger startedCount;
  final IndexedStore<Object> pool;
  
  StressWorker(AtomicInteger startedCount, IndexedStore<Object> pool, AtomicInteger finishedCount) {
    this.startedCount = startedCount;
    this.pool = pool;
    this.finishedCount = finishedCount;
  }
  
  @Override
  public void run() {
    boolean tagged = Handle.getTag() != null;
    this.startedCount.incrementAndGet();
    ListNode[] nodes = new ListNode[50];
    C:
    for (int i = 0; i < 50; i++) {
      nodes[i] = pool.insert(i);
      if (tagged)
        break C;
    }
    // An interrupt only cuts the pause short, and the removal loop still runs.
    try {Thread.sleep(10);} catch (InterruptedException e) {}
    A:
    for (int i = 0; i < 50; i++) {
      nodes[i].acquire(true);
      if (tagged)
        break A;
    }
    this.finishedCount.incrementAndGet();
  }
}
