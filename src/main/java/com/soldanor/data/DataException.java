package com.soldanor.data;

/**
 * Signals data of a request that cannot be used.
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
