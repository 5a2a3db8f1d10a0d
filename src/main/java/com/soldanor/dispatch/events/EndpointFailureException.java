package com.soldanor.dispatch.events;

/**
 * An endpoint can accept no more connections.
 */
public class EndpointFailureException extends Exception {

    public EndpointFailureException(String endpoint) {
        super(endpoint);
    }
}
