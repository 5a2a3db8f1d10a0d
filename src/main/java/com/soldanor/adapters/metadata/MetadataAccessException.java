package com.soldanor.adapters.metadata;

/**
 * Signals that the metadata could not be asked.
 */
public class MetadataAccessException extends Exception {

    public MetadataAccessException(String message) {
        super(message);
    }
}
