package com.soldanor.pool;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A FIFO bucket of pooled items.
 */
class Bin<T> extends ConcurrentLinkedQueue<T> {

    Bin(Object owner) {
        super();
    }
}
