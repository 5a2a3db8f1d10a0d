package com.soldanor.refcache;

class ThreadState {
  /**
   * {@link StatisticsSource} used to collect statistics in a single thread.
   */
  private final StatisticsSource provider;
  
  /**
   * Whether this state is in the registry's set of active states.
   */
  public volatile boolean registered;
  
  final StatisticsRegistry registry;
  
  private ThreadState(StatisticsRegistry registry) {
    this.registry = registry;
    this.provider = StatisticsRegistry.sharedProviderOf(registry).newInstance();
    registered = false;
  }

  ThreadState(StatisticsRegistry registry, ThreadStateLocal local) {
    this(registry);
  }

  static StatisticsSource getProvider(ThreadState threadState) {
    return threadState.provider;
  }

}
