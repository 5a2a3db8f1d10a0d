package com.soldanor.session.impl;

/**
 * Signals a request that could not be read.
 */
public class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }
}
