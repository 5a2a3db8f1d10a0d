package com.soldanor.refcache;

class PooledEntry extends QueueEntry {
  private final ListNode node;
  private final Object value;

  PooledEntry(OrderedQueue owner, ListNode node, Object value) {
    super(owner);
    this.node = node;
    this.value = value;
  }

  @Override
  public Object remove() {
    Object value = node.acquire(false);
    assert value == this.value;
    node.clearValue();
    return value;
  }
}
