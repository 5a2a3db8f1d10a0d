package com.soldanor.session;

import com.soldanor.dispatch.ItemContext;
import com.soldanor.metadata.DataItemName;
import com.soldanor.util.InconsistencyException;

/**
 * The writer of one item of a subscription: the item, and how its updates are buffered and paced.
 */
public class ResponseWriter {

    /** The item written. */
    public static final class Item {

        public final String name;

        Item(String name) {
            this.name = name;
        }
    }

    private final Item item;
    private final DataItemName config;
    private final boolean filtering;
    private final ItemSubscription owner;
    private int bufferSize;
    private int minInterval;

    public ResponseWriter(String item, DataItemName config, boolean filtering, ItemSubscription owner) {
        this.item = new Item(item);
        this.config = config;
        this.filtering = filtering;
        this.owner = owner;
    }

    public ResponseWriter(ResponseWriter copy, ItemSubscription owner) {
        this(copy.item.name, copy.config, copy.filtering, owner);
        this.bufferSize = copy.bufferSize;
        this.minInterval = copy.minInterval;
    }

    /** Copies the given writer under another (equal) item name. */
    public ResponseWriter(ResponseWriter copy, String name) {
        this(name, copy.config, copy.filtering, copy.owner);
        this.bufferSize = copy.bufferSize;
        this.minInterval = copy.minInterval;
    }

    public Item getItem() {
        return item;
    }

    /** @return the item context of the subscription this writer belongs to */
    public ItemContext getContext() {
        return owner.getContext();
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public ItemMonitor createMonitor(int index) {
        return new ItemMonitor(index);
    }

    public void verifyMatches(ResponseWriter other) throws InconsistencyException {
        if (!item.name.equals(other.item.name) || filtering != other.filtering
                || bufferSize != other.bufferSize || minInterval != other.minInterval) {
            throw new InconsistencyException(item.name, true);
        }
    }
}
