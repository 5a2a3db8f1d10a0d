package com.soldanor.request;

/**
 * How a subscription request is to be read.
 */
public class RequestOptions {

    private final boolean inputSchema;

    /**
     * @param inputSchema true when the request names its fields by the input schema
     */
    public RequestOptions(boolean inputSchema) {
        this.inputSchema = inputSchema;
    }

    public boolean hasInputSchema() {
        return inputSchema;
    }
}
