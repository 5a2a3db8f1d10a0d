package com.soldanor.interfaces.metadata;

/**
 * Signals a schema the metadata provider cannot give.
 */
public class SchemaException extends Exception {

    public SchemaException(String message) {
        super(message);
    }
}
