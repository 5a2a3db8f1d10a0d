package com.soldanor.dispatch;

import com.soldanor.interfaces.data.IndexedItemEvent;

/** Applies an update to the item, queued behind the item's earlier updates. */
class IndexedItemEventUpdateTask implements Runnable {

    private final ServerItem item;
    private final boolean isSnapshot;
    private final IndexedItemEvent event;

    IndexedItemEventUpdateTask(ItemUpdateDispatcher dispatcher, boolean isSnapshot, String itemName, IndexedItemEvent event, ServerItem item) {
        this.item = item;
        this.isSnapshot = isSnapshot;
        this.event = event;
    }

    @Override
    public void run() {
        item.applyIndexedUpdate(event, isSnapshot);
    }
}
