package com.soldanor.dispatch.proxy;

/**
 * An accepted connection could not be handed on.
 */
public class HandlingException extends Exception {

    public HandlingException(String message) {
        super(message);
    }
}
