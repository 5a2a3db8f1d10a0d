package com.soldanor.session;

import com.soldanor.delivery.command.ItemDelivery;
import com.soldanor.dispatch.AbstractSubscription;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.dispatch.ItemKey;
import com.soldanor.metadata.DeliveryException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.output.OutputSink;
import com.soldanor.session.impl.BaseStream;
import com.soldanor.util.log.ErrorReporter;
import com.soldanor.metadata.DataItemName;
import com.soldanor.util.InconsistencyException;

/**
 * The writer of one item of a subscription: the item, and how its updates are buffered and paced.
 */
public class ResponseWriter implements ItemKey {

    /** The item written. */
    public static final class Item {

        public final String name;

        Item(String name) {
            this.name = name;
        }
    }

    private static final ErrorReporter REPORTER = ErrorReporter.getChannel(ResponseWriter.class.getName());

    private final Item item;
    private final DataItemName config;
    private final boolean filtering;
    private final ItemSubscription owner;
    private int bufferSize;
    private int minInterval;
    private ItemDelivery delivery;
    private OutputSink sink;
    private BaseStream stream;
    private boolean started;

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

    /** Sends the updates of the item through the given delivery and sink to the given stream. */
    public void deliverTo(ItemDelivery delivery, OutputSink sink, BaseStream stream) {
        this.delivery = delivery;
        this.sink = sink;
        this.stream = stream;
    }

    @Override
    public String getName() {
        return item.name;
    }

    /** @return true when the updates of the item are filtered */
    @Override
    public boolean getFlag() {
        return filtering;
    }

    /**
     * Delivers the given update of the item and sends the line it makes to the client's stream; an
     * item given no delivery (only COMMAND-mode items have one) takes no update. The first update
     * taken starts the snapshot of the delivery at its sequence number.
     */
    @Override
    public void dispatchTo(AbstractSubscription update) {
        if (delivery == null) {
            return;
        }
        if (!started) {
            delivery.startSnapshot(update.getSequence());
            started = true;
        }
        try {
            delivery.deliver(update, false, null, null, REPORTER);
        } catch (ProtocolException | DeliveryException e) {
            REPORTER.error(item.name, e);
            return;
        }
        if (delivery.hasPendingUpdates()) {
            delivery.sendNext(sink);
            delivery.onSendCompleted(true);
            sink.writer.send(stream);
        }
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
