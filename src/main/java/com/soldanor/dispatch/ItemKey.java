package com.soldanor.dispatch;

/**
 * The key of an item subscription, counted by {@link ReferenceCounter}.
 */
public interface ItemKey {

    /** Returns the name of the item. */
    String getName();

    /** Returns the mode flag of the key. */
    boolean getFlag();

    /** Hands the given subscription to the holder of this key. */
    void dispatchTo(AbstractSubscription subscription);
}
