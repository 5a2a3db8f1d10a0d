package com.soldanor.subscription;

/**
 * An operation applied to an item update.
 */
public interface UpdateOperation {
}
