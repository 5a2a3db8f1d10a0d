package com.soldanor.interfaces.metadata;

/**
 * The update counts of an item of a subscribed table.
 */
public class SubscriptionStatistics {

    private final long updates;
    private final long lost;
    private final long filtered;

    public SubscriptionStatistics(long updates, long lost, long filtered) {
        this.updates = updates;
        this.lost = lost;
        this.filtered = filtered;
    }
}
