package com.soldanor.adapters.metadata;

import com.soldanor.metadata.DataItemName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item configurations of the data adapters; a data adapter configured with none has items that
 * are not active from their subscription on.
 */
public final class ItemRegistry {

    private static final ItemRegistry INSTANCE = new ItemRegistry();

    private final Map<DataItemName, ItemsConfiguration> configurations = new ConcurrentHashMap<>();

    private ItemRegistry() {
    }

    public static ItemRegistry getInstance() {
        return INSTANCE;
    }

    public ItemsConfiguration lookup(DataItemName dataAdapter) {
        return configurations.computeIfAbsent(dataAdapter, k -> new ItemsConfiguration(false));
    }
}
