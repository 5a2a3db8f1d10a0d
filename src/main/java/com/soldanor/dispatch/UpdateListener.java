package com.soldanor.dispatch;

/**
 * Notified when an update is not delivered.
 */
public interface UpdateListener {

    /**
     * An update was filtered out.
     */
    void onFiltered();

    /**
     * An update was discarded.
     */
    void onDiscarded();
}
