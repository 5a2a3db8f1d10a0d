package com.soldanor.common.metadata;

/**
 * Signals that an operation was given up before it completed.
 */
public class AbortException extends Exception {
    public AbortException(String message) {
        super(message);
    }
}
