package com.soldanor.interfaces.data;

/**
 * A data provider that is given a handle with each subscription and sends its updates through it.
 */
public interface SmartDataProvider extends DataProvider {

    void subscribe(String itemName, Object itemHandle, boolean needsIterator) throws SubscriptionException, FailureException;
}
