package com.soldanor.dispatch;

/** Applies the end of the snapshot to the item, queued behind the item's earlier updates. */
class EndOfSnapshotTask implements Runnable {

    private final ServerItem item;

    EndOfSnapshotTask(ItemUpdateDispatcher dispatcher, ServerItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.endOfSnapshot();
    }
}
