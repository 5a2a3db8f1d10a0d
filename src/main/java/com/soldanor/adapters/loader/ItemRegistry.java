package com.soldanor.adapters.loader;

import com.soldanor.metadata.AdapterGroup;
import com.soldanor.metadata.DataItemName;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.metadata.ProviderPair;

/**
 * Builds the adapter group of one adapter set.
 */
public class ItemRegistry {

    private final String name;
    private final LoadContext context;
    private final AdapterGroup group = new AdapterGroup(false);

    private ItemRegistry(String name, LoadContext context) {
        this.name = name;
        this.context = context;
    }

    public static ItemRegistry create(String name, LoadContext context, boolean common) {
        return new ItemRegistry(name, context);
    }

    public String getName() {
        return name;
    }

    public AdapterGroup getGroup() {
        return group;
    }

    public LoadContext getContext() {
        return context;
    }

    public LoadContext getLoaderContext() {
        return context;
    }

    public void addItem(MetadataListener listener, ItemIdentity id) {
        group.registerMetadata(listener, id);
    }

    public void addDataListener(DataListener listener, DataItemName name) {
        group.addDataItem(listener, name);
    }

    public void putPair(String name, ProviderPair pair) {
        group.putPair(name, pair);
    }
}
