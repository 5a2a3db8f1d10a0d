package com.soldanor.dataprovider;

/**
 * Follows the licence state for a subscriber of the client library limits: sends them again on each change.
 */
class ItemSubscriber implements Runnable {

    private final DataAdapter adapter;
    private final Object handle;

    ItemSubscriber(DataAdapter adapter, Object handle) {
        this.adapter = adapter;
        this.handle = handle;
    }

    @Override
    public void run() {
        ServerInfoPublisher.sendClientLibVersions(DataAdapter.getListener(adapter), handle);
    }
}
