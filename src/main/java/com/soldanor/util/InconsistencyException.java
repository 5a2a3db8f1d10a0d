package com.soldanor.util;

/**
 * Signals data that contradict each other.
 */
public class InconsistencyException extends Exception {

    /**
     * @param internal true when the contradiction is within the server's own data, false when it
     *            comes from the metadata
     */
    public InconsistencyException(String message, boolean internal) {
        super(message);
    }
}
