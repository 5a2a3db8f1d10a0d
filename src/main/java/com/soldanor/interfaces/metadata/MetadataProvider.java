package com.soldanor.interfaces.metadata;

import java.io.File;
import java.util.Map;

/**
 * The metadata that decide what a user may subscribe and how.
 */
public interface MetadataProvider {

    void init(Map params, File configDir) throws MetadataProviderException;

    String[] getItems(String user, String sessionId, String group, String dataAdapter) throws ItemsException;

    String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
            throws ItemsException, SchemaException;

    boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode);

    boolean isCommandSchemaAllowed(String user, String item, String dataAdapter, String schema);

    boolean isFilteringEnabled(String user, String item, String dataAdapter);

    int getAllowedBufferSize(String user, String item, String dataAdapter);

    double getAllowedMaxFrequency(String user, String item, String dataAdapter);
}
