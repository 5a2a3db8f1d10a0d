package com.soldanor.adapters.metadata;

/**
 * The configuration of the items of a data adapter.
 */
public class ItemsConfiguration {

    private final boolean active;

    /**
     * @param active true when the items count as active from their subscription on
     */
    public ItemsConfiguration(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
