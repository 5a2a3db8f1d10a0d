package com.soldanor.internal.events;

import com.soldanor.data.buffer.ItemQueue;
import com.soldanor.internal.EventSink;
import com.soldanor.internal.ItemModel;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.request.BaseMessage;
import com.soldanor.init.ClientConfig;
import com.soldanor.session.protocol.ProtocolInfo;

public interface ClientContext {

    /**
     * Interface fields are implicitly public, static and final, so every implementation and caller
     * shares this single ItemQueue instance.
     */
    static final ItemQueue EMPTY = new ItemQueue();

    /**
     * @return the configuration object of this context
     */
    ClientConfig getConfig();

    boolean isSecure();

    boolean isEnabled();

    boolean isDebug();

    boolean isLocal();

    boolean isStreaming();

    /** @return true when the client takes updates sent together in one batch */
    boolean supportsBatches();

    EventSink getEventSink();

    ItemModel withRatio(float mainLength);

    ItemModel getDefault();

    /**
     * Of the item factories, only this one takes an explicit time to live and a stale-update
     * setting.
     */
    ItemModel createItem(long timeToLive, boolean ignoreStaleUpdates);

    ItemQueue getQueue();

    /**
     * Creates a new {@link SubscriptionManager} bound to the given session.
     * 
     * @param bridge the session to bind
     * @return the newly created manager
     */
    SubscriptionManager bindSession(ClientSession bridge);

    ItemModel createRequest(BaseMessage request, ProtocolInfo protocol);

    /** @return the identity of the client this context serves, or null when none ties it to one client */
    String getIdentity();

    /** @return true when this context was made on a recovered stream */
    boolean isRecovery();
}
