package com.soldanor.session;

/**
 * An item as known to the dispatching, identified by its id.
 */
public class ItemRecord {

    public final String id;

    public ItemRecord(String id) {
        this.id = id;
    }
}
