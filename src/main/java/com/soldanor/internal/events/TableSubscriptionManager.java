package com.soldanor.internal.events;

import com.soldanor.core.buffer.ByteText;
import com.soldanor.data.FrameException;
import com.soldanor.data.TextBuffer;
import com.soldanor.delivery.command.CommandItemDelivery;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.dispatch.ItemTable;
import com.soldanor.dispatch.SessionItems;
import com.soldanor.engine.table.ItemGroup;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.i.buffer.SubscriptionFuture;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.internal.SessionClosedException;
import com.soldanor.internal.session.RequestRejectedException;
import com.soldanor.internal.session.SessionItem;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.output.OutputSink;
import com.soldanor.output.UpdateWriter;
import com.soldanor.output.table.TableInfo;
import com.soldanor.remote.metadata.ListenerStateException;
import com.soldanor.remote.metadata.RetryException;
import com.soldanor.remote.metadata.UnexpectedNotificationException;
import com.soldanor.session.ItemRecord;
import com.soldanor.session.ItemSubscription;
import com.soldanor.session.ResponseWriter;
import com.soldanor.session.impl.BaseStream;
import com.soldanor.session2.protocol.Response;
import com.soldanor.session2.protocol.ResponseException;
import com.soldanor.subscription.CachedRequest;
import com.soldanor.subscription.ItemRemoval;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.subscription.SubscriptionListener;
import com.soldanor.subscription.UpdateOperation;
import com.soldanor.subscription.errors.FatalException;
import com.soldanor.subscription.errors.RequestTimeoutException;
import com.soldanor.util.buffer.BufferConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * The tables of a session: each subscribed table gets its items from the metadata, and the lines of
 * their updates go through the session's writer to its stream.
 */
public class TableSubscriptionManager implements SubscriptionManager {

    private static final Logger log = Logger.getLogger(TableSubscriptionManager.class.getName());

    private final ClientSession session;
    private final ClientContext context;
    private final UpdateWriter writer;
    private final BaseStream stream;
    private final Function<String, ItemTable> itemTables;
    private final SessionItems items = new SessionItems();
    private final List<ItemSubscription> tables = new ArrayList<ItemSubscription>();
    private int lastTable;

    /**
     * @param itemTables gives the item table of a data adapter by name, or null for none
     */
    public TableSubscriptionManager(ClientSession session, ClientContext context, UpdateWriter writer,
            BaseStream stream, Function<String, ItemTable> itemTables) {
        this.session = session;
        this.context = context;
        this.writer = writer;
        this.stream = stream;
        this.itemTables = itemTables;
    }

    @Override
    public ClientSession getState() {
        return session;
    }

    /**
     * Adds the tables of the given request and starts their items.
     *
     * @throws RequestRejectedException when the request has no item, or the metadata refuse a table
     */
    @Override
    public synchronized void subscribe(SubscriptionBuilder subscription) throws RequestRejectedException {
        if (subscription.isEmpty()) {
            log.warn("Subscription without items refused");
            throw new RequestRejectedException();
        }
        Iterator<ItemGroup> groups = subscription.getItemIterator();
        while (groups.hasNext()) {
            Iterator<ItemSubscription> subscriptions = groups.next().subscriptions();
            while (subscriptions.hasNext()) {
                add(subscriptions.next());
            }
        }
    }

    @Override
    public void add(SubscriptionBuilder request) throws RequestRejectedException {
        subscribe(request);
    }

    /** Adds and starts the tables of the request that are not added yet. */
    @Override
    public synchronized void process(SubscriptionBuilder request) throws RequestRejectedException {
        if (request.isEmpty()) {
            return;
        }
        Iterator<ItemGroup> groups = request.getItemIterator();
        while (groups.hasNext()) {
            Iterator<ItemSubscription> subscriptions = groups.next().subscriptions();
            while (subscriptions.hasNext()) {
                ItemSubscription table = subscriptions.next();
                if (!tables.contains(table)) {
                    add(table);
                }
            }
        }
    }

    @Override
    public synchronized void failRequest(ItemGroup target, SubscriptionBuilder request, int code) {
        log.warn("Request failed with code " + code);
        if (target == null && request.isEmpty()) {
            return;
        }
        Iterator<ItemGroup> groups = target != null ? List.of(target).iterator() : request.getItemIterator();
        while (groups.hasNext()) {
            Iterator<ItemSubscription> subscriptions = groups.next().subscriptions();
            while (subscriptions.hasNext()) {
                unsubscribe(subscriptions.next());
            }
        }
    }

    @Override
    public synchronized void failAll(int code) {
        log.warn("Requests failed with code " + code);
        for (ItemSubscription table : new ArrayList<ItemSubscription>(tables)) {
            unsubscribe(table);
        }
    }

    @Override
    public void sendControl(String message) {
        stream.writeString(message);
    }

    private void add(ItemSubscription table) throws RequestRejectedException {
        try {
            if (table.getItemEntries() == null) {
                table.addItems(session, null, false, log);
            }
        } catch (Exception e) {
            log.warn("Subscription refused: " + e.getMessage());
            throw (RequestRejectedException) new RequestRejectedException().initCause(e);
        }
        lastTable++;
        if (table.getContext() == null) {
            String[] fields = table.getFieldNames();
            TableInfo info = new TableInfo(new ByteText(lastTable), null, new ByteText(1), new boolean[fields.length]);
            table.setContext(new ItemContext(table.getDataAdapter().asString(), fields, info, 0, null));
        }
        tables.add(table);
        for (ResponseWriter item : table.getItemEntries()) {
            if (table.getMode() == Mode.COMMAND) {
                CommandItemDelivery delivery = new CommandItemDelivery(item, 0, new BufferConfig(1), true, false);
                delivery.setUp(context, null);
                item.deliverTo(delivery, new OutputSink(writer), stream);
            }
        }
        ItemTable itemTable = itemTables.apply(table.getConfig().name);
        for (ResponseWriter item : table.getItemEntries()) {
            if (itemTable != null) {
                items.start(itemTable, item, new ItemRecord(item.getName()), table.getMode());
            }
        }
    }

    /** Writes the unsubscribe line of the given table and stops its items. */
    public synchronized void unsubscribe(ItemSubscription table) {
        if (tables.remove(table)) {
            writer.remove(table.getContext().getTable());
            writer.send(stream);
            ItemTable itemTable = itemTables.apply(table.getConfig().name);
            for (ResponseWriter item : table.getItemEntries()) {
                if (itemTable != null) {
                    items.stop(itemTable, item, new ItemRecord(item.getName()), table.getMode());
                }
            }
        }
    }

    @Override
    public Response readResponse() throws ResponseException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendRequest(SubscriptionBuilder request) throws FatalException, RequestRejectedException,
            RequestTimeoutException, FrameException, SessionClosedException, ResponseException, ProtocolException,
            UnexpectedNotificationException {
        subscribe(request);
    }

    @Override
    public void addListener(SubscriptionListener subscription) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(ItemRemoval operation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubscriptionFuture openStream(CachedRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubscriptionFuture openStreamRetry(CachedRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubscriptionFuture openStreamAsync(CachedRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateItem(SessionItem subscription, SubscriptionBuilder builder, UpdateOperation updateOperation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void closeItem(UpdateOperation updateOperation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void rejectItem(String response, int requestType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendCommand(String name, int requestType, UpdateOperation updateOperation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendMessage(String message, int fields, UpdateOperation connection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void processBatch(TextBuffer lines) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void processLine(String line) {
        throw new UnsupportedOperationException();
    }
}
