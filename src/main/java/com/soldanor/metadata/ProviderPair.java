package com.soldanor.metadata;

import com.soldanor.adapters.loader.DataListener;
import com.soldanor.adapters.loader.MetadataListener;

/**
 * A data provider with the metadata provider that goes with it, outside any group.
 */
public class ProviderPair {

    public final DataListener data;
    public final MetadataListener metadata;
    public final DataItemName name;

    public ProviderPair(DataListener data, MetadataListener metadata, DataItemName name) {
        this.data = data;
        this.metadata = metadata;
        this.name = name;
    }
}
