package com.soldanor.interfaces.metadata;

/**
 * The metadata that decide what a user may subscribe and how.
 */
public interface MetadataProvider {

    String[] getItems(String user, String sessionId, String group, String dataAdapter) throws ItemsException;

    String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
            throws ItemsException, SchemaException;

    boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode);

    boolean isCommandSchemaAllowed(String user, String item, String dataAdapter, String schema);

    boolean isFilteringEnabled(String user, String item, String dataAdapter);

    int getAllowedBufferSize(String user, String item, String dataAdapter);

    double getAllowedMaxFrequency(String user, String item, String dataAdapter);
}
