package com.soldanor.dispatch;

/**
 * The holder of a {@link LockedSlot}; a slot without owner may be discarded.
 */
public interface Owner {
}
