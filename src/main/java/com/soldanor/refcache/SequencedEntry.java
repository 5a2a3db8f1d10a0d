/*
 * Skip-list key for the map-backed OrderedQueue: each entry takes the next number from its queue's
 * counter when built, and compareTo orders by that number, so the map iterates in insertion order.
 */
package com.soldanor.refcache;

class SequencedEntry extends QueueEntry implements Comparable<SequencedEntry> {
  private final Object value;
  private final OrderedQueue owner;//Redundant with QueueEntry.queue
  private final long sequence;
  
  SequencedEntry(OrderedQueue owner, Object value) {
    super(owner);
    this.owner = owner;
    this.value = value;
    // incrementAndGet gives each entry of a queue its own number, so no two of them compare as
    // equal.
    this.sequence = OrderedQueue.getSequence(owner).incrementAndGet();
  }
  
  @Override
  public Object remove() {
    Object value = OrderedQueue.getSortedMap(owner).remove(this);
    assert value == this.value;
    return value;
  }

  @Override
  public int compareTo(SequencedEntry that) {
    return Long.compare(this.sequence, that.sequence);
  }
  
  @Override
  public boolean equals(Object that) {
    return super.equals(that);
  }
}
