package com.soldanor.subscription;

/**
 * The removal of an item.
 */
public interface ItemRemoval {
}
