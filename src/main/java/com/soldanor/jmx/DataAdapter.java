package com.soldanor.jmx;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * The items and the pending requests of a data adapter.
 */
class DataAdapter {

    private final Set<String> items = ConcurrentHashMap.newKeySet();
    private final Set<String> activeItems = ConcurrentHashMap.newKeySet();
    private final LongAdder requests = new LongAdder();

    static Set<String> items(DataAdapter adapter) {
        return adapter.items;
    }

    static Set<String> activeItems(DataAdapter adapter) {
        return adapter.activeItems;
    }

    static LongAdder requests(DataAdapter adapter) {
        return adapter.requests;
    }
}
