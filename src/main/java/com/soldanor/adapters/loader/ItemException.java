package com.soldanor.adapters.loader;

public class ItemException extends Exception {

    public ItemException(String message) {
        super(message);
    }

    public ItemException(String message, Throwable cause) {
        super(message, cause);
    }
}
