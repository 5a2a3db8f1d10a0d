package com.soldanor.subscription;

import com.soldanor.i.buffer.ClientSession;
import com.soldanor.request.ClientRequest;
import com.soldanor.request.RequestOptions;
import com.soldanor.session.ItemSubscription;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;

/**
 * The fields a request asks of one of its subscriptions.
 */
public class ItemField {

    /** The stage of a subscription at which it is bound. */
    public enum Stage {
        INITIAL
    }

    private final AsciiString fields;

    ItemField(ClientRequest request, ClientSession session, String name, RequestOptions options)
            throws RequestException {
        fields = request.getParameter(name);
    }

    /** @return true when the request restricts the subscription to some fields */
    boolean isRestricted() {
        return fields != null;
    }

    /** Marks the subscription as ready to receive its items. */
    void register(ClientSession session, ItemSubscription subscription) {
        subscription.setReady(true);
    }
}
