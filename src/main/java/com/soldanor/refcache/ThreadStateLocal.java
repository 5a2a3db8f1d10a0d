package com.soldanor.refcache;

/**
 * Gives each thread its own ThreadState for one StatisticsRegistry, created lazily on the first
 * get in that thread.
 */
class ThreadStateLocal extends ThreadLocal<ThreadState> {
  final StatisticsRegistry registry;
  
  ThreadStateLocal(StatisticsRegistry registry) {
    this.registry = registry;
  }

  @Override
  protected ThreadState initialValue() {
    return new ThreadState(registry, null);
  }
}
