package com.soldanor.session2;

import com.soldanor.i.buffer.ClientSession;
import com.soldanor.internal.buffer.DataBuffer;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.internal.events.SubscriptionManager;

/**
 * A live session: its id, the context of its client, its handle and the manager of its tables.
 */
public class LiveSession {

    private final String sessionId;

    private final ClientContext context;

    private final ClientSession handle;

    private final SubscriptionManager subscriptions;

    private volatile long lastUse = System.currentTimeMillis();

    /** The data the session was last resumed with, or null. */
    private DataBuffer resumed;

    /** Binds the session's tables to the client's context. */
    public LiveSession(String sessionId, ClientContext context, ClientSession handle) {
        this.sessionId = sessionId;
        this.context = context;
        this.handle = handle;
        this.subscriptions = context.bindSession(handle);
    }

    /** Records a use of the session. */
    public void touch() {
        lastUse = System.currentTimeMillis();
    }

    public String getSessionId() {
        return sessionId;
    }

    public ClientContext getClientContext() {
        return context;
    }

    public ClientSession getHandle() {
        return handle;
    }

    public SubscriptionManager getSubscriptions() {
        return subscriptions;
    }

    /** @return false when the session was resumed before and the new data may not overwrite it */
    synchronized boolean resume(DataBuffer data, boolean overwrite) {
        if (resumed != null && !overwrite)
            return false;
        resumed = data;
        return true;
    }
}
