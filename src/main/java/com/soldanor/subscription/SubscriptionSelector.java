package com.soldanor.subscription;

import com.soldanor.i.buffer.ClientSession;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.request.ClientRequest;
import com.soldanor.session.ItemSubscription;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;

/**
 * The selector of a DISTINCT-mode request, applied to each of its subscriptions.
 */
class SubscriptionSelector {

    private final AsciiString selector;

    /**
     * @param name the name of the selector parameter
     * @param inputSchema true when the request names its fields by the input schema
     * @param required true when the request must name a selector
     */
    SubscriptionSelector(ClientRequest request, ClientSession session, String name, boolean inputSchema,
            boolean required) throws RequestException {
        selector = request.getParameter(name);
        if (selector == null && required) {
            throw new MalformedRequestException(name);
        }
    }

    /** @throws RequestException when the subscription is not in DISTINCT mode */
    void apply(ClientSession session, ItemSubscription subscription) throws RequestException {
        if (subscription.getMode() != Mode.DISTINCT) {
            throw new RequestException(subscription.getMode().toString(), ErrorCodes.UNSUPPORTED_MODE);
        }
    }
}
