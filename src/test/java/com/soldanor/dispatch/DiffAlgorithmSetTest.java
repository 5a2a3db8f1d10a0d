package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.interfaces.data.DiffAlgorithm;
import org.junit.jupiter.api.Test;

class DiffAlgorithmSetTest {

    @Test
    void supportsOnlyWhatItsMaskHolds() {
        DiffAlgorithmEntry type = () -> 4;
        DiffAlgorithm[] algos = { DiffAlgorithm.DIFF_MATCH_PATCH };
        DiffAlgorithmSet with = new DiffAlgorithmSet(0, 1 | 4, new DiffAlgorithmEntry[] { type }, algos, null);
        DiffAlgorithmSet without = new DiffAlgorithmSet(0, 2, new DiffAlgorithmEntry[0], algos, null);
        assertTrue(with.supportsAlgorithm(DiffAlgorithm.DIFF_MATCH_PATCH));
        assertTrue(with.supportsType(type));
        assertFalse(without.supportsAlgorithm(DiffAlgorithm.DIFF_MATCH_PATCH));
        assertFalse(without.supportsType(type));
        assertEquals("[DIFF_MATCH_PATCH]", with.toString());
    }
}
