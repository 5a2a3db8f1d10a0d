package com.soldanor.core;

/**
 * Signals a request text that cannot be converted to the value asked for.
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }
}
