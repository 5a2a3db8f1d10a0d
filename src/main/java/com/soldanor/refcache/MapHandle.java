/*
 * Handle for the map-backed ElementSet: the handle object is itself the map key, so release
 * removes exactly its own entry.
 */
package com.soldanor.refcache;

class MapHandle extends Handle {
  private final ElementSet<?> owner;
  private final Object value;

  MapHandle(ElementSet<?> owner, Object value) {
    super(owner);
    this.owner = owner;
    this.value = value;
  }
  
  /**
   * Releases this {@code Handle}.
   */
  @Override
  public void release(boolean force) {
    // The assertion checks that the removed entry held the value given at creation.
    Object value = ElementSet.getMap(owner).remove(this);
    assert value == this.value;
  }
  
  @Override
  public boolean equals(Object that) {
    return super.equals(that);
  }
}
