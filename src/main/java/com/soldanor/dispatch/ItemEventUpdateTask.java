package com.soldanor.dispatch;

import com.soldanor.interfaces.data.ItemEvent;

/** Applies an update to the item, queued behind the item's earlier updates. */
class ItemEventUpdateTask implements Runnable {

    private final ServerItem item;
    private final boolean isSnapshot;
    private final ItemEvent event;

    ItemEventUpdateTask(ItemUpdateDispatcher dispatcher, boolean isSnapshot, String itemName, ItemEvent event, ServerItem item) {
        this.item = item;
        this.isSnapshot = isSnapshot;
        this.event = event;
    }

    @Override
    public void run() {
        item.applyUpdate(event, isSnapshot);
    }
}
