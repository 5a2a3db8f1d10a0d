package com.soldanor.internal;

/**
 * An item created by a client context.
 */
public interface ItemModel {
}
