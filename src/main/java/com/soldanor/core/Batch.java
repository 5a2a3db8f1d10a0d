package com.soldanor.core;

import com.soldanor.init.Logger;

/**
 * A traced step of a request, from its start to {@link #finish()}.
 */
public class Batch {

    private static final Logger log = Logger.getLogger(Batch.class.getName());

    private final long start;

    private final String name;

    Batch(long start, String name) {
        this.start = start;
        this.name = name;
    }

    /** Ends the step; its time is logged at trace level. */
    public void finish() {
        if (log.isTraceEnabled())
            log.trace(name + " took " + (Tracing.timer.now() - start) + " ns");
    }
}
