package com.soldanor.interfaces.data;

import java.util.Map;

/**
 * Receives the updates produced for a subscribed item, addressed by item name
 * or by the handle given at subscription.
 */
public interface ItemEventListener {

    void update(String itemName, ItemEvent itemEvent, boolean isSnapshot);

    void update(String itemName, OldItemEvent itemEvent, boolean isSnapshot);

    void update(String itemName, Map itemEvent, boolean isSnapshot);

    void update(String itemName, IndexedItemEvent itemEvent, boolean isSnapshot);

    void smartUpdate(Object itemHandle, ItemEvent itemEvent, boolean isSnapshot);

    void smartUpdate(Object itemHandle, OldItemEvent itemEvent, boolean isSnapshot);

    /**
     * Sends an update, given as a field-to-value map, for the item identified by the handle.
     */
    void smartUpdate(Object itemHandle, Map itemEvent, boolean isSnapshot);

    void smartUpdate(Object itemHandle, IndexedItemEvent itemEvent, boolean isSnapshot);

    void endOfSnapshot(String itemName);

    void smartEndOfSnapshot(Object itemHandle);

    void clearSnapshot(String itemName);

    void smartClearSnapshot(Object itemHandle);

    void declareFieldDiffOrder(String itemName, Map<String, DiffAlgorithm[]> algorithms);

    void smartDeclareFieldDiffOrder(Object itemHandle, Map<String, DiffAlgorithm[]> algorithms);

    /** Reports a failure of the data provider. */
    void failure(Throwable exc);
}
