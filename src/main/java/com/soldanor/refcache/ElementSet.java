/*
 * Holds values behind Handle objects, using one of two stores picked by a configuration flag that
 * the static initializer reads once for the whole class: an IndexedStore, or a ConcurrentHashMap
 * keyed by the handle itself. add stores a value and returns the handle that later releases it,
 * and size counts entries in whichever store is active.
 */
package com.soldanor.refcache;

import com.soldanor.init.ConfigReader;

import java.util.concurrent.ConcurrentHashMap;

public class ElementSet<T> {
  private static final boolean useIndexedStore;

  static {
    useIndexedStore = ConfigReader.getFlag("".intern(), "", false);
  }

  private final IndexedStore<T> indexedStore;
  /**
   * Each instance has exactly one of indexedStore and map set, matching the class-wide flag.
   */
  private final ConcurrentHashMap<Handle, T> map;
  
  public ElementSet() {
    if (useIndexedStore) {
      this.indexedStore = new IndexedStore<T>();
      this.map = null;
    }
    else {
      this.map = new ConcurrentHashMap<Handle, T>();
      this.indexedStore = null;
    }
  }
  
  public Handle add(T value) {
    if (useIndexedStore) {
      ListNode node = indexedStore.insert(value);
      return new PooledHandle(this, node, value);
    }
    else {
      Handle handle = new MapHandle(this, value);
      map.put(handle, value);
      return handle;
    }
  }
  
  public int size() {
    if (useIndexedStore) {
      return indexedStore.size();
    }
    else {
      return map.size();
    }
  }

  /**
   * Package accessor that MapHandle.release uses to remove its own entry.
   */
  static ConcurrentHashMap getMap(ElementSet elementSet) {
    return elementSet.map;
  }
}
