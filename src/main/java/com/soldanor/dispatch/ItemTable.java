package com.soldanor.dispatch;

import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.session.ItemRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items of one data provider: the first subscriber of an item subscribes it
 * on the provider, the last one to leave unsubscribes it; the provider's updates
 * reach every subscriber's {@link ItemKey}.
 */
public class ItemTable extends ItemUpdateDispatcher implements Dispatcher {

    private static final Logger log = Logger.get(ItemTable.class.getName());

    private final DataProvider provider;
    private final ItemListener itemListener;
    private final Map<String, ServerItem> items = new ConcurrentHashMap<>();

    public ItemTable(String name, TaskContext context, DataProvider provider, ItemListener itemListener) {
        super(name, context);
        this.provider = provider;
        this.itemListener = itemListener;
    }

    @Override
    protected ServerItem lookupItem(String itemName) {
        return items.get(itemName);
    }

    /** A delayed start does nothing yet: the start completes when the delay has passed. */
    @Override
    public synchronized void startItem(ItemKey key, Session session, ItemRecord record, Mode mode, boolean delayed) {
        if (delayed)
            return;
        ServerItem item = items.get(record.id);
        if (item != null) {
            item.subscribers.increment(key);
            return;
        }
        item = new ServerItem(record, mode);
        item.subscribers.increment(key);
        items.put(record.id, item);
        itemListener.onItemAdded(record);
        itemListener.onRequestStarted(record);
        try {
            if (provider instanceof SmartDataProvider)
                ((SmartDataProvider) provider).subscribe(record.id, item.getHandle(), true);
            else
                provider.subscribe(record.id, true);
            itemListener.onActiveItemAdded(record);
        } catch (Exception e) {
            log.error("Subscription of item " + record.id + " failed", e);
        } finally {
            itemListener.onRequestDone(record);
        }
    }

    @Override
    public synchronized void stopItem(ItemKey key, Session session, ItemRecord record, Mode mode, boolean stopMode) {
        ServerItem item = items.get(record.id);
        if (item == null || !item.subscribers.decrement(key) || !item.subscribers.isEmpty())
            return;
        items.remove(record.id);
        item.discard();
        try {
            provider.unsubscribe(record.id);
        } catch (Exception e) {
            log.error("Unsubscription of item " + record.id + " failed", e);
        }
        itemListener.onItemRemoved(record);
    }
}
