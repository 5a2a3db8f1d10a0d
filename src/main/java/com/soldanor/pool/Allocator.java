package com.soldanor.pool;

/**
 * Allocates a batch of items under a label, returning the handle that holds them.
 */
interface Allocator<T> {

    Handle allocate(T[] items, String label);
}
