package com.soldanor.metadata.schema;

/**
 * Signals a schema that is not well formed.
 */
public class SchemaFormatException extends Exception {

    public SchemaFormatException(String message) {
        super(message);
    }
}
