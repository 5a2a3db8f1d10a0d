package com.soldanor.dispatch;

import com.soldanor.interfaces.data.DiffAlgorithm;

/**
 * Numbers the known diff algorithms and gives each its flag bit.
 */
final class DiffAlgorithmRegistry {

    private DiffAlgorithmRegistry() {
    }

    static int algorithmIndex(DiffAlgorithm algo) {
        return algo.ordinal();
    }

    static int flagsOf(int index) {
        return 1 << index;
    }
}
