package com.soldanor.request;

import com.soldanor.dispatch.ItemContext;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.util.AsciiString;

import java.util.Map;

/**
 * The parameters of a client's subscription request.
 */
public class ClientRequest {

    private final Map<String, String> parameters;
    private final boolean itemSequence;
    private final ItemContext context;

    /**
     * @param itemSequence true when the request numbers its items in sequence
     */
    public ClientRequest(Map<String, String> parameters, boolean itemSequence, ItemContext context) {
        this.parameters = parameters;
        this.itemSequence = itemSequence;
        this.context = context;
    }

    /** @return the value of the named parameter, or null when the request has none */
    public AsciiString getParameter(String name) throws MalformedRequestException {
        String value = parameters.get(name);
        return value == null ? null : AsciiString.of(value);
    }

    /** @return the value of the named schema parameter, or null when the request has none */
    public AsciiString getSchemaParameter(String name) {
        String value = parameters.get(name);
        return value == null ? null : AsciiString.of(value);
    }

    public boolean hasItemSequence() {
        return itemSequence;
    }

    public ItemContext getContext() {
        return context;
    }
}
