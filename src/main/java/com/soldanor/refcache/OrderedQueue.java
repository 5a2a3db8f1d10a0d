/*
 * Queue whose backing store is picked by a configuration flag read once per class: an
 * IndexedStore, or a ConcurrentSkipListMap keyed by SequencedEntry objects that an AtomicLong
 * numbers. add returns a QueueEntry through which the caller later removes the value. poll returns
 * the oldest value.
 */
package com.soldanor.refcache;

import com.soldanor.init.ConfigReader;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public class OrderedQueue<T> {
  private static final boolean useIndexedStore;

  static {
    useIndexedStore = ConfigReader.getFlag("".intern(), "", false);
  }

  private final boolean isOrdered;
  private IndexedStore<T> indexedStore;
  private ConcurrentSkipListMap<QueueEntry, T> sortedMap;
  /**
   * Numbers the SequencedEntry objects; it starts at 0, so the first entry gets 1.
   */
  private AtomicLong sequence;
  
  public OrderedQueue() {
    boolean tagged = Handle.getTag() != null;
    this.isOrdered = true;
    if (useIndexedStore) {
      this.indexedStore = new IndexedStore<>();
      this.sortedMap = null;
      this.sequence = null;
      if (!tagged) {
        return;
      }
    }
    this.sortedMap = new ConcurrentSkipListMap<>();
    this.sequence = new AtomicLong(0);
    indexedStore = null;
  }
  
  public QueueEntry add(T value) {
    if (useIndexedStore) {
      ListNode listNode = indexedStore.insert(value);
      return new PooledEntry(this, listNode, value);
    } else {
      SequencedEntry entry = new SequencedEntry(this, value);
      sortedMap.put(entry, value);
      return entry;
    }
  }
  
  public T poll() {
    if (useIndexedStore) {
      return indexedStore.first(true);
    } else {
      // firstEntry is the smallest sequence number, meaning the earliest add; it stays in the map,
      // and only QueueEntry.remove takes it out.
      Map.Entry<QueueEntry, T> firstEntry = sortedMap.firstEntry();
      if (firstEntry == null) {
        return null;
      }
      else {
        return firstEntry.getValue();
      }
    }
  }

  /**
   * Package accessors used by SequencedEntry; both return null in instances built with only the
   * indexed store.
   */
  static AtomicLong getSequence(OrderedQueue orderedQueue) {
    return orderedQueue.sequence;
  }

  static ConcurrentSkipListMap getSortedMap(OrderedQueue orderedQueue) {
    return orderedQueue.sortedMap;
  }
}
