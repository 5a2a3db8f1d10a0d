package com.soldanor.dispatch;

/** Applies the clearing of the snapshot to the item, queued behind the item's earlier updates. */
class ClearSnapshotTask implements Runnable {

    private final ServerItem item;

    ClearSnapshotTask(ItemUpdateDispatcher dispatcher, ServerItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.clearSnapshot();
    }
}
