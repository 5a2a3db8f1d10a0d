package com.soldanor.refcache;

/**
 * A collector of statistics, one per thread, merged by a {@link StatisticsRegistry}.
 */
public interface StatisticsSource<P extends StatisticsSource<P>> {
  /** Returns a new, empty collector of the same kind. */
  P newInstance();

  /**
   * Adds the statistics of another collector to this one.
   * @return false if the other collector is no longer in use
   */
  boolean merge(StatisticsSource<P> other);

  /** Makes the merged statistics available under a name. */
  void publish(String name);
}
