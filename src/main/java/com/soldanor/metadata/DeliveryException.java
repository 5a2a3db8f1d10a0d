package com.soldanor.metadata;

/**
 * Signals an update that could not be delivered.
 */
public class DeliveryException extends Exception {

    public DeliveryException(String message) {
        super(message);
    }
}
