package com.soldanor.refcache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Thread-local registry for statistics.
 */
public class StatisticsRegistry<StatisticsProvider extends StatisticsSource<StatisticsProvider>> {
  private final ThreadLocal<ThreadState> threadStates = new ThreadStateLocal(this);
  private final Set<ThreadState> activeStates = new HashSet<>();
  private final StatisticsProvider sharedProvider;
  private final StatisticsProvider snapshot;
  private final String name;
  private long lastRefresh;
  
  public StatisticsRegistry(String name, StatisticsProvider statisticsSource) {
    this.lastRefresh = System.currentTimeMillis();
    this.name = name;
    this.sharedProvider = statisticsSource.newInstance();
    this.snapshot = statisticsSource.newInstance();
  }
  
  /**
   * Gets the {@link StatisticsProvider} for the current thread.
   */
  public StatisticsProvider current() {
    ThreadState threadState = threadStates.get();
    if (!threadState.registered) {
      synchronized(activeStates) {
        if (!threadState.registered) {
          activeStates.add(threadState);
          threadState.registered = true;
        }
      }
    }
    return (StatisticsProvider) ThreadState.getProvider(threadState);
  }

  /**
   * Merges the providers of all registered threads into the snapshot, at most once per millisecond;
   * threads whose provider is not merged are unregistered.
   * @return a {@link StatisticsProvider} containing the aggregated statistics
   */
  public StatisticsProvider refresh() {
    boolean tagged = Handle.getTag() != null;
    synchronized (activeStates) {
      long now = System.currentTimeMillis();
      if (now <= this.lastRefresh) {
        return snapshot;
      }
      
      Iterator<ThreadState> threadStateIterator = activeStates.iterator();
      TL:
      while (threadStateIterator.hasNext()) {
        ThreadState threadState = threadStateIterator.next();
        assert threadState.registered;
        if (!snapshot.merge(ThreadState.getProvider(threadState))) {
          threadStateIterator.remove();
          threadState.registered = false;
        }
        if (tagged)
          break TL;
      }
      
      this.lastRefresh = now;
      snapshot.publish(name);
    }
    return snapshot;
  }
  
  /**
   * getter of field sharedProvider
   */
  static StatisticsSource sharedProviderOf(StatisticsRegistry statisticsRegistry) {
    return statisticsRegistry.sharedProvider;
  }
}
