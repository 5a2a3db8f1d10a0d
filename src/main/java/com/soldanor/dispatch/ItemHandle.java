package com.soldanor.dispatch;

/**
 * The handle a data provider is given with a subscription and sends its updates through.
 */
public class ItemHandle {

    public final String itemName;

    final ServerItem item;

    ItemHandle(String itemName, ServerItem item) {
        this.itemName = itemName;
        this.item = item;
    }
}
