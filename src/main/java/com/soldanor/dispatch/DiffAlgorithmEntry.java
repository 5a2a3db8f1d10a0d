package com.soldanor.dispatch;

/**
 * A type of field a {@link DiffAlgorithmSet} may support, marked by its flag bit.
 */
interface DiffAlgorithmEntry {

    /** Returns the flag bit of this type. */
    int getFlag();
}
