package com.soldanor.session;

/**
 * The counts of the updates of an item for a client.
 */
public class ItemStatistics {

    long updates;
    long lost;
    long filtered;

    public long getUpdateCount() {
        return updates;
    }

    public long getLostCount() {
        return lost;
    }

    public long getFilteredCount() {
        return filtered;
    }
}
