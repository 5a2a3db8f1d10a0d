package com.soldanor.init;

/**
 * Holder of the runtime guard flags; none are set.
 */
public class DebugFlag {

    /** Debugging of streams; not set. */
    public static final DebugFlag STREAMS = new DebugFlag();

    public final boolean enabled = false;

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
