/*
 * Holds per-pool counters and a process-wide mode that pool methods read through getMode and probe
 * to choose how far they scan. recordSample tracks the lowest and highest projected pool size.
 */
package com.soldanor.pool;

import java.util.concurrent.atomic.AtomicInteger;

public class PoolStats {

    private static int mode;
    static {
        // The field starts at 0, so after class initialization getMode is nonzero until setMode(0)
        // is called.
        if (getMode() == 0) {
            setMode(0x3a);
        }
    }
    
    public final AtomicInteger accepted = new AtomicInteger(0);
    
    public final AtomicInteger rejected = new AtomicInteger(0);
    
    public final AtomicInteger removed = new AtomicInteger(0);
    
    public int baseSize = 0;
    
    public int count = 0;
    
    public int emptyCount = 0;
    
    public int minSize = 0;
    
    public int maxSize = 0;

    public synchronized void recordSample(boolean success) {
        int mode = probe();
        // The projected size is baseSize plus accepted minus removed minus successful samples; for
        // example, 10 + 5 - 3 - 2 = 10.
        int projSize = baseSize + accepted.get() - removed.get() - count;
        if (success) {
            count++;
            if (mode != 0) {
                emptyCount++;
            }
        } else {
            emptyCount++;
        }
        if (projSize < minSize) {
            minSize = projSize;
        }
        if (projSize > maxSize) {
            maxSize = projSize;
        }
    }
    
    public static void setMode(int mode) {
        PoolStats.mode = mode;
    }
    
    public static int getMode() {
        return PoolStats.mode;
    }
    
    /**
     * Returns 0x2f when the mode is 0, and 0 otherwise.
     */
    public static int probe() {
        return getMode() == 0 ? 0x2f : 0;
    }
}
