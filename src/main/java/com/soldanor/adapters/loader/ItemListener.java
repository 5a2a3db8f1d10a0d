package com.soldanor.adapters.loader;

import java.io.File;

/**
 * The metadata side of an adapter set that goes with the subscription adapter pair.
 */
public class ItemListener extends MetadataListener {

    public ItemListener(AbstractLoader loader, ItemDefinition item, File folder, FileWatcher watcher,
            FileWatcher extraWatcher, LoadContext context) {
        super(loader, item, folder, watcher, extraWatcher, context);
    }
}
