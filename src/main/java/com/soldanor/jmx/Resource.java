package com.soldanor.jmx;

import java.util.concurrent.atomic.LongAdder;

/**
 * Counters of the sessions by state and by kind of connection.
 */
class Resource {

    private final LongAdder complete = new LongAdder();
    private final LongAdder incomplete = new LongAdder();
    private final LongAdder tls = new LongAdder();
    private final LongAdder plain = new LongAdder();
    private final LongAdder total = new LongAdder();

    static LongAdder completeCounter(Resource resource) {
        return resource.complete;
    }

    static LongAdder incompleteCounter(Resource resource) {
        return resource.incomplete;
    }

    static LongAdder tlsCounter(Resource resource) {
        return resource.tls;
    }

    static LongAdder plainCounter(Resource resource) {
        return resource.plain;
    }

    static LongAdder totalCounter(Resource resource) {
        return resource.total;
    }
}
