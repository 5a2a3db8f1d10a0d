package com.soldanor.dispatch;

import com.soldanor.interfaces.data.OldItemEvent;

/** Applies an update to the item, queued behind the item's earlier updates. */
class OldItemEventUpdateTask implements Runnable {

    private final ServerItem item;
    private final boolean isSnapshot;
    private final OldItemEvent event;

    OldItemEventUpdateTask(ItemUpdateDispatcher dispatcher, boolean isSnapshot, String itemName, OldItemEvent event, ServerItem item) {
        this.item = item;
        this.isSnapshot = isSnapshot;
        this.event = event;
    }

    @Override
    public void run() {
        item.applyOldUpdate(event, isSnapshot);
    }
}
