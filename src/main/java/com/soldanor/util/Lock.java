package com.soldanor.util;

/**
 * A lock held until released.
 */
public interface Lock {

    void release();
}
