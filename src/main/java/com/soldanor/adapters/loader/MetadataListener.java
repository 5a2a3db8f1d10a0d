package com.soldanor.adapters.loader;

import com.soldanor.interfaces.metadata.MetadataProvider;

import java.io.File;

/**
 * Holds the metadata provider of an adapter group.
 */
public class MetadataListener {

    public final MetadataProvider provider;
    public final String name;

    public MetadataListener(AbstractLoader loader, MetadataProvider provider, String name, boolean builtIn) {
        this.provider = provider;
        this.name = name;
    }

    /** The metadata provider of an adapter set; its class is not named anywhere, so there is none. */
    public MetadataListener(AbstractLoader loader, ItemDefinition item, File folder, FileWatcher watcher,
            FileWatcher extraWatcher, LoadContext context) {
        this(loader, null, item.name, false);
    }
}
