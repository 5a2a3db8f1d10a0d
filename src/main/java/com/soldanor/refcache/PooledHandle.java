package com.soldanor.refcache;

class PooledHandle extends Handle {
  private final ElementSet<?> owner;
  private final ListNode node;
  private final Object value;
  PooledHandle(ElementSet<?> owner, ListNode node, Object value) {
    super(owner);
    this.owner = owner;
    this.node = node;
    this.value = value;
  }
  
  /**
   * Releases this {@code Handle} and its associated object from the owning {@link ElementSet}.
   */
  @Override
  public void release(boolean force) {
    Object value = node.acquire(force);
    assert value == this.value;
    node.clearValue();
  }
}
