package com.soldanor.session2;

import com.soldanor.i.buffer.ClientSession;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.internal.events.SubscriptionManager;
import com.soldanor.logging.context.SessionLog;
import com.soldanor.metadata.StringSupport;
import com.soldanor.server.client.ConnectionInfo;
import com.soldanor.server.session.CloseReason;
import com.soldanor.server.session.SessionInfo;

/**
 * A live session: its id, the context of its client, its handle and the manager of its tables; the
 * table of live sessions ({@link SubscriptionRegistry}) keeps it, and it is its own connection there.
 */
public class LiveSession implements SessionInfo, ConnectionInfo {

    private String sessionId;

    private final ClientContext context;

    private final ClientSession handle;

    private final SubscriptionManager subscriptions;

    private final long startTime = System.currentTimeMillis();

    private SessionLog log;

    private volatile boolean terminated, closed;

    /** Binds the session's tables to the client's context. */
    public LiveSession(String sessionId, ClientContext context, ClientSession handle) {
        this.sessionId = sessionId;
        this.context = context;
        this.handle = handle;
        this.subscriptions = context.bindSession(handle);
    }

    /** A use of the session: nothing times sessions out by their last use, so nothing is kept. */
    public void touch() {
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

    public String getId() {
        return sessionId;
    }

    public void assignId(String sessionId, SessionLog log) {
        this.sessionId = sessionId;
        this.log = log;
    }

    public ConnectionInfo getConnection() {
        return this;
    }

    public String getUser() {
        return handle.getUser();
    }

    /** The metadata providers of the adapter groups take no notice of a new session: it is admitted. */
    public StringSupport getStringSupport() {
        return (user, id, params) -> { };
    }

    public SessionLog getLog() {
        return log;
    }

    public long getStartTime() {
        return startTime;
    }

    /** @return false: nothing is ended here; the table closes the session ({@link #close}) unless it activates it */
    public boolean shutdown(CloseReason reason, boolean notify, boolean wait, boolean isReset) {
        return false;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public boolean isClosed() {
        return closed;
    }

    /** @return null: the reason a session was closed is not kept */
    public CloseReason getCloseReason() {
        return null;
    }

    public String getDetails() {
        return "";
    }

    public void close() {
        closed = true;
    }
}
