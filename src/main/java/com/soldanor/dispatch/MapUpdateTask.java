package com.soldanor.dispatch;

import java.util.Map;

/** Applies an update to the item, queued behind the item's earlier updates. */
class MapUpdateTask implements Runnable {

    private final ServerItem item;
    private final boolean isSnapshot;
    private final Map event;

    MapUpdateTask(ItemUpdateDispatcher dispatcher, boolean isSnapshot, String itemName, Map event, ServerItem item) {
        this.item = item;
        this.isSnapshot = isSnapshot;
        this.event = event;
    }

    @Override
    public void run() {
        item.applyMapUpdate(event, isSnapshot);
    }
}
