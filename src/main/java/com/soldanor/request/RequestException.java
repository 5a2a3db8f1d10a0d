package com.soldanor.request;

/**
 * A request that cannot be read or validated.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
