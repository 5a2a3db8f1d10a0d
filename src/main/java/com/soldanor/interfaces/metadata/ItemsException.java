package com.soldanor.interfaces.metadata;

/**
 * Signals items the metadata provider cannot give.
 */
public class ItemsException extends Exception {

    public ItemsException(String message) {
        super(message);
    }
}
