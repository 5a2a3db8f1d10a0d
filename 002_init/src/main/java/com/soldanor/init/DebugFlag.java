package com.soldanor.init;

/**
 * Holder of the runtime guard flags; none are set.
 */
public class DebugFlag {

    public static DebugFlag current() {
        return null;
    }

    public static DebugFlag get() {
        return null;
    }

    public static DebugFlag getValue() {
        return null;
    }

    public static void register(DebugFlag[] flags) {
    }
}
