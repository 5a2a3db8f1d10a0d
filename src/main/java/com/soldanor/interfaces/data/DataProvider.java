package com.soldanor.interfaces.data;

import java.io.File;
import java.util.Map;

/**
 * Produces the updates of the items it is subscribed to.
 */
public interface DataProvider {

    void init(Map params, File configDir) throws DataProviderException;

    void setListener(ItemEventListener listener);

    void subscribe(String itemName, boolean needsIterator) throws SubscriptionException, FailureException;

    void unsubscribe(String itemName) throws SubscriptionException, FailureException;

    boolean isSnapshotAvailable(String itemName) throws SubscriptionException;
}
