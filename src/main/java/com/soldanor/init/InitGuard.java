package com.soldanor.init;

/**
 * Holder of the runtime guard state; no guard is set.
 */
public class InitGuard {

    public static int[] snapshot() {
        return null;
    }

    public static void check(int[] guard) {
    }
}
