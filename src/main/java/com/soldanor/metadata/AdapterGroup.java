package com.soldanor.metadata;

import com.soldanor.adapters.loader.DataListener;
import com.soldanor.adapters.loader.MetadataListener;
import com.soldanor.dispatch.ItemTable;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.MetadataProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An adapter group: a metadata provider and the data providers it serves, each by name.
 */
public class AdapterGroup {

    private final boolean defined;
    private String name;
    private MetadataListener metadata;
    private final Map<String, DataListener> data = new LinkedHashMap<>();
    private final Map<String, ProviderPair> pairs = new HashMap<>();

    /**
     * @param defined whether the program defines the group itself rather than an adapter set
     */
    public AdapterGroup(boolean defined) {
        this.defined = defined;
    }

    public boolean isDefined() {
        return defined;
    }

    /** Sets the metadata provider; the group takes its name. */
    public void registerMetadata(MetadataListener listener, ItemIdentity id) {
        this.metadata = listener;
        this.name = id.name;
    }

    public String getName() {
        return name;
    }

    public MetadataProvider getMetadataProvider() {
        return metadata.provider;
    }

    public void addDataItem(DataListener listener, DataItemName itemName) {
        data.put(itemName.name, listener);
    }

    public void putPair(String name, ProviderPair pair) {
        pairs.put(name, pair);
    }

    public boolean containsKey(String name) {
        return data.containsKey(name) || pairs.containsKey(name);
    }

    /** The item table of the named data provider, once started. */
    public ItemTable getTable(String itemName) {
        return data.get(itemName).getTable();
    }

    /** Sets each data provider's listener to its item table. */
    public void start(Logger logger) {
        for (DataListener listener : data.values())
            listener.start(logger);
        logger.info("Adapter group '" + name + "' loaded and started, data adapters " + data.keySet());
    }

    public static void startPair(ProviderPair pair, Logger logger) {
        pair.data.start(logger);
    }
}
