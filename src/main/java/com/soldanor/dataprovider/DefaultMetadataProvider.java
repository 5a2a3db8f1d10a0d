package com.soldanor.dataprovider;

import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.Mode;

import java.io.File;
import java.util.Map;

/**
 * The metadata provider of the built-in group: an item group and a schema are
 * lists of names separated by spaces, and every request is allowed without limits.
 */
public class DefaultMetadataProvider implements MetadataProvider {

    public void init(Map params, File configDir) {
    }

    public String[] getItems(String user, String sessionId, String group, String dataAdapter) {
        return group.split(" ");
    }

    public String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema) {
        return schema.split(" ");
    }

    public boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode) {
        return true;
    }

    public boolean isCommandSchemaAllowed(String user, String item, String dataAdapter, String schema) {
        return true;
    }

    public boolean isFilteringEnabled(String user, String item, String dataAdapter) {
        return true;
    }

    public int getAllowedBufferSize(String user, String item, String dataAdapter) {
        return 0;
    }

    public double getAllowedMaxFrequency(String user, String item, String dataAdapter) {
        return 0.0;
    }
}
