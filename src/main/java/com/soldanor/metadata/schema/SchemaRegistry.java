package com.soldanor.metadata.schema;

import com.soldanor.metadata.DataItemName;
import com.soldanor.metadata.ItemIdentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The schemas known to the server, by identity and schema name.
 */
public final class SchemaRegistry {

    private static final SchemaRegistry INSTANCE = new SchemaRegistry();

    private final Map<String, DataItemName> schemas = new ConcurrentHashMap<>();

    private SchemaRegistry() {
    }

    public static SchemaRegistry getInstance() {
        return INSTANCE;
    }

    /** Makes the given schema known under the given identity and name. */
    public void register(ItemIdentity identity, String name, DataItemName schema) {
        schemas.put(identity.name + '\0' + name, schema);
    }

    /** @return the schema of the given identity and name, or null when there is none */
    public DataItemName lookup(ItemIdentity identity, String name) {
        return schemas.get(identity.name + '\0' + name);
    }
}
