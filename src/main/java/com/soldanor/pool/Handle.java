package com.soldanor.pool;

/**
 * Holds the items allocated for a {@link Slots} batch.
 */
interface Handle {
}
