package com.soldanor.adapters.loader;

import com.soldanor.dispatch.ItemListener;
import com.soldanor.dispatch.ItemTable;
import com.soldanor.dispatch2.BindState;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.metadata.DataItemName;
import com.soldanor.session.ItemRecord;

import java.io.File;

/**
 * Holds a data provider and, once started, the item table its updates go to;
 * told of the table's items, it logs them.
 */
public class DataListener implements ItemListener {

    private final AbstractLoader loader;
    private final DataProvider provider;
    private final String name;
    private ItemTable table;

    public DataListener(AbstractLoader loader, DataProvider provider, String name, BindState state) {
        this.loader = loader;
        this.provider = provider;
        this.name = name;
    }

    /** The data provider of an adapter set; its class is not named anywhere, so there is none. */
    public DataListener(AbstractLoader loader, ItemDefinition item, DataItemName name, File folder,
            FileWatcher watcher, FileWatcher extraWatcher, LoadContext context) {
        this(loader, null, name.toString(), null);
    }

    /** Creates the item table and sets it as the provider's listener. */
    public void start(Logger logger) {
        if (provider == null)
            return;
        table = new ItemTable(name, loader.taskContext, provider, this);
        provider.setListener(table);
        logger.info("Data adapter " + provider.getClass().getName() + ": listener set to the item table of '" + name + "'");
    }

    public ItemTable getTable() {
        return table;
    }

    public void onItemAdded(ItemRecord rec) {
        loader.logger.debug("Item added: " + rec.id);
    }

    public void onActiveItemAdded(ItemRecord rec) {
        loader.logger.debug("Item subscribed on the data adapter: " + rec.id);
    }

    public void onRequestStarted(ItemRecord rec) {
        loader.logger.debug("Subscription request started: " + rec.id);
    }

    public void onRequestDone(ItemRecord rec) {
        loader.logger.debug("Subscription request done: " + rec.id);
    }

    public void onItemRemoved(ItemRecord rec) {
        loader.logger.debug("Item removed, unsubscribed from the data adapter: " + rec.id);
    }
}
