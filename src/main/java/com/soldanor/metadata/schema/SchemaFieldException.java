package com.soldanor.metadata.schema;

/**
 * Signals a schema naming a field that cannot be used.
 */
public class SchemaFieldException extends Exception {

    public SchemaFieldException(String message) {
        super(message);
    }
}
