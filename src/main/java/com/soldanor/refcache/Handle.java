package com.soldanor.refcache;

/**
 * A reference to a value held in an {@link ElementSet}, by which the value is released.
 */
public abstract class Handle {
  final ElementSet<?> owner;

  Handle(ElementSet<?> owner) {
    this.owner = owner;
  }

  /**
   * Releases this {@code Handle} and its value from the owning {@link ElementSet}.
   */
  public abstract void release(boolean force);

  static Object getTag() {
    return null;
  }
}
