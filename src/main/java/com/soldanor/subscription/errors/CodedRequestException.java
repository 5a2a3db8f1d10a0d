package com.soldanor.subscription.errors;

import com.soldanor.engine.table.ItemGroup;

/**
 * Signals a request refused with a code for the client; the target is the item group it failed on.
 */
public class CodedRequestException extends RequestException {

    public CodedRequestException(String message, int code) {
        super(message, code);
    }

    public ItemGroup getTarget() {
        return getItem();
    }

    public String getDetail() {
        return getMessage();
    }
}
