package com.soldanor.session;

/**
 * Keeps the statistics of one item of a subscription.
 */
public class ItemMonitor {

    private final int index;
    private final ItemStatistics statistics = new ItemStatistics();

    ItemMonitor(int index) {
        this.index = index;
    }

    public ItemStatistics getStatistics() {
        return statistics;
    }
}
