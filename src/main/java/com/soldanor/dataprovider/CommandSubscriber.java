package com.soldanor.dataprovider;

/**
 * Follows the licence state for a subscriber of the edition details: sends them again on each change.
 */
class CommandSubscriber implements Runnable {

    private final DataAdapter adapter;
    private final Object handle;

    CommandSubscriber(DataAdapter adapter, Object handle) {
        this.adapter = adapter;
        this.handle = handle;
    }

    @Override
    public void run() {
        ServerInfoPublisher.sendEditionDetails(DataAdapter.getListener(adapter), handle);
    }
}
