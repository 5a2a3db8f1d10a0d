package com.soldanor.internal.events;

import com.soldanor.data.buffer.ItemQueue;
import com.soldanor.dispatch.ItemTable;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.init.ClientConfig;
import com.soldanor.internal.EventSink;
import com.soldanor.internal.ItemModel;
import com.soldanor.request.BaseMessage;
import com.soldanor.session.impl.BaseStream;
import com.soldanor.session.protocol.ProtocolInfo;
import com.soldanor.transport.text.SubscriptionWriter;

import java.util.function.Function;

/**
 * The context of a client connected through a stream of the text protocol: its sessions write their
 * lines to that stream.
 */
public class DefaultClientContext implements ClientContext {

    /** The most characters of lines a session keeps before they are sent. */
    private static final long BUFFER_SIZE = 65536;

    private final ClientConfig config;
    private final BaseStream stream;
    private final boolean secure;
    private final Function<String, ItemTable> itemTables;

    /**
     * @param itemTables gives the item table of a data adapter by name, or null for none
     */
    public DefaultClientContext(ClientConfig config, BaseStream stream, boolean secure,
            Function<String, ItemTable> itemTables) {
        this.config = config;
        this.stream = stream;
        this.secure = secure;
        this.itemTables = itemTables;
    }

    @Override
    public ClientConfig getConfig() {
        return config;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public boolean isEnabled() {
        return !stream.isClosed();
    }

    @Override
    public boolean isDebug() {
        return BaseStream.DEBUG;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    /** @return false: the text protocol writes one line per update */
    @Override
    public boolean supportsBatches() {
        return false;
    }

    @Override
    public EventSink getEventSink() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ItemModel withRatio(float mainLength) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ItemModel getDefault() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ItemModel createItem(long timeToLive, boolean ignoreStaleUpdates) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ItemQueue getQueue() {
        return EMPTY;
    }

    /** @return the manager of the given session's tables, writing to this client's stream */
    @Override
    public SubscriptionManager bindSession(ClientSession bridge) {
        SubscriptionWriter writer = new SubscriptionWriter();
        writer.open(BUFFER_SIZE, BUFFER_SIZE);
        return new TableSubscriptionManager(bridge, this, writer, stream, itemTables);
    }

    @Override
    public ItemModel createRequest(BaseMessage request, ProtocolInfo protocol) {
        throw new UnsupportedOperationException();
    }

    /** @return null: the clients of the text protocol do not log in, so no identity ties a session to one */
    @Override
    public String getIdentity() {
        return null;
    }

    /** @return false: this context is made on a client's own stream, not on a recovered one */
    @Override
    public boolean isRecovery() {
        return false;
    }
}
