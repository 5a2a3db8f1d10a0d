package com.soldanor.interfaces.data;

import java.util.Map;

/**
 * Receives the updates produced for a subscribed item.
 */
public interface ItemEventListener {

    /**
     * Sends an update, given as a field-to-value map, for the item identified by the handle.
     */
    void smartUpdate(Object itemHandle, Map itemEvent, boolean isSnapshot);
}
