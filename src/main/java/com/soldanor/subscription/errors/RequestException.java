package com.soldanor.subscription.errors;

import com.soldanor.engine.table.ItemGroup;
import com.soldanor.init.ServerException;

/**
 * Signals a subscription request that cannot be served; the code tells the client why.
 */
public class RequestException extends ServerException {

    private final int code;

    private ItemGroup item;

    public RequestException(String message) {
        this(message, 0);
    }

    public RequestException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Names the item group of the request that failed. */
    public void setItem(ItemGroup item) {
        this.item = item;
    }

    public ItemGroup getItem() {
        return item;
    }
}
