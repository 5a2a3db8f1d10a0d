package com.soldanor.refcache;

/**
 * A store of values kept in insertion order in a doubly linked list of {@link ListNode}s.
 */
public class IndexedStore<T> {
  private ListNode head;
  private ListNode tail;
  private int size;
  private long lastStamp;

  /**
   * Appends a value and returns the node holding it.
   */
  public synchronized ListNode insert(T value) {
    ListNode node = new ListNode(this);
    ListNode.setValue(node, value);
    ListNode.setStamp(node, ++lastStamp);
    ListNode.setInUse(node, true);
    ListNode.getPrevRef(node).set(tail);
    if (tail == null) {
      head = node;
    } else {
      ListNode.getNextRef(tail).set(node);
    }
    tail = node;
    size++;
    return node;
  }

  public synchronized int size() {
    return size;
  }

  /**
   * Returns the oldest value still in the store, or null if it is empty.
   */
  public synchronized T first(boolean inUseOnly) {
    ListNode node = head;
    while (node != null && inUseOnly && !ListNode.isInUse(node)) {
      node = (ListNode) ListNode.getNextRef(node).get();
    }
    return node == null ? null : (T) ListNode.getValue(node);
  }

  /**
   * Unlinks a node from its store and returns its value; a node no longer linked
   * gives its value only if forced, else null.
   */
  static Object removeNode(IndexedStore owner, ListNode node, boolean force) {
    synchronized (owner) {
      ListNode prev = (ListNode) ListNode.getPrevRef(node).get();
      ListNode next = (ListNode) ListNode.getNextRef(node).get();
      if (prev == null && owner.head != node) {
        return force ? ListNode.getValue(node) : null;
      }
      if (prev == null) {
        owner.head = next;
      } else {
        ListNode.getNextRef(prev).set(next);
      }
      if (next == null) {
        owner.tail = prev;
      } else {
        ListNode.getPrevRef(next).set(prev);
      }
      ListNode.getPrevRef(node).set(null);
      ListNode.getNextRef(node).set(null);
      owner.size--;
      return ListNode.getValue(node);
    }
  }
}
