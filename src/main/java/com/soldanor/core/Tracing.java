package com.soldanor.core;

/**
 * Traces the steps of a request: each step is a batch from its start to its end.
 */
public class Tracing {

    public static final Timer timer = new Timer();

    /** The clock of the traces. */
    public static class Timer {

        public long now() {
            return System.nanoTime();
        }
    }

    public static Batch begin(long start, String name) {
        return new Batch(start, name);
    }
}
