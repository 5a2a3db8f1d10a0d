/*
 * Node of a doubly linked list owned by an IndexedStore, holding a value, atomic next and previous
 * links, an in-use flag and an ordering stamp. The static accessors let the store read and change
 * the private fields, and acquire hands unlinking of this node to IndexedStore.removeNode.
 */
package com.soldanor.refcache;

import java.util.concurrent.atomic.AtomicReference;

public class ListNode {
  final IndexedStore owner;

  private Object value;
  private final AtomicReference<ListNode> nextRef;
  private final AtomicReference<ListNode> prevRef;
  
  /**
   * {@code true} iff contains a valid value which hasn't been discarded.
   */
  private volatile boolean inUse;
  
  /**
   * Used for value ordering.
   */
  private long stamp;
  
  public ListNode(IndexedStore owner) {
    this.owner = owner;
    this.value = null;
    this.nextRef = new AtomicReference<>(null);
    this.prevRef = new AtomicReference<>(null);
    this.inUse = false;
    this.stamp = 0;
  }

  /**
   * Returns whatever IndexedStore.removeNode yields for this node, and PooledHandle checks that
   * result against the value it stored.
   */
  public Object acquire(boolean force) {
    return IndexedStore.removeNode(owner, this, force);
  }
  
  /**
   * The assertion requires the node to still be marked in use, and this method leaves the flag
   * unchanged.
   */
  public void clearValue() {
    assert inUse;
    this.value = null;
  }
  
  static long setStamp(ListNode listNode, long value) {
    return listNode.stamp = value;
  }

  static AtomicReference getPrevRef(ListNode listNode) {
    return listNode.prevRef;
  }

  static AtomicReference getNextRef(ListNode listNode) {
    return listNode.nextRef;
  }

  static long getStamp(ListNode listNode) {
    return listNode.stamp;
  }

  static Object setValue(ListNode listNode, Object value) {
    return listNode.value = value;
  }

  static boolean isInUse(ListNode listNode) {
    return listNode.inUse;
  }

  static Object getValue(ListNode listNode) {
    return listNode.value;
  }

  static boolean setInUse(ListNode listNode, boolean value) {
    return listNode.inUse = value;
  }
}
