package com.soldanor.request.format;

/**
 * Signals a request in a format that cannot be read.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
