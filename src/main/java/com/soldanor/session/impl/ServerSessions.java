package com.soldanor.session.impl;

import com.soldanor.control.session.ConnectionController;
import com.soldanor.control.session.EventMask;
import com.soldanor.dispatch.events.Session;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;
import com.soldanor.interfaces.metadata.ConflictingSessionException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.server.close.CloseCode;
import com.soldanor.session.support.OpenException;
import com.soldanor.session2.Protocol;
import com.soldanor.subscription.ErrorCodes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open sessions of the server, by session id, each with the controller of
 * its server side.
 */
public class ServerSessions {

    private final Map<String, ConnectionController> controllers = new ConcurrentHashMap<>();
    private final Map<String, Long> sequences = new ConcurrentHashMap<>();

    /** Opens the session of the given id; an id already open cannot be opened again. */
    public ConnectionController open(String sessionId, Session session, Logger log) throws OpenException {
        ConnectionController controller = new ConnectionController(null, null, null);
        controller.setSessionId(sessionId);
        if (controllers.putIfAbsent(sessionId, controller) != null)
            throw new OpenException(sessionId, null);
        return controller;
    }

    /**
     * Binds the controller to a new session id, while the licence grants values;
     * without a grant the client is refused. The metadata adapter that may
     * refuse the client or name a conflicting session is not in this fragment.
     */
    public void bind(ConnectionController controller, Session session, Map<String, ?> bodyParams, Logger log)
        throws CreditsException, NotificationException, ConflictingSessionException
    {
        if (!ProtocolContext.isGranted())
            throw new CreditsException("No licence grant admits the session", ErrorCodes.NOT_ALLOWED, "");
        String sessionId = SessionManager.getServerContext().ids.generate();
        controller.setSessionId(sessionId);
        controllers.put(sessionId, controller);
    }

    /** Closes the session; returns whether it was open. */
    public boolean close(String sessionId, EventMask mask, boolean lookup, boolean notify) {
        if (sessionId == null || controllers.remove(sessionId) == null)
            return false;
        try {
            Protocol.sessionTable.lookup(sessionId, null, null);
            Protocol.sessionTable.releaseNow(sessionId, CloseCode.CLOSING.toReason());
        } catch (SessionException e) {
            // not live for the session requests: opened by no openSession
        }
        return true;
    }

    public void terminate(String sessionId, EventMask mask, boolean notify) {
        close(sessionId, mask, false, notify);
    }

    public void fail(String sessionId, EventMask mask) {
        close(sessionId, mask, false, false);
    }

    /** The notification is written to the session's output. */
    public void notifyClient(String sessionId, EventMask mask) {
        ConnectionController controller = controllers.get(sessionId);
        if (controller != null)
            controller.getOutputBuffer().append(mask.detail.code());
    }

    public void update(String sessionId, long sequence, EventMask mask) {
        sequences.put(sessionId, sequence);
    }

    /** The last sequence the session was updated with; 0 if none. */
    public long getValue(String sessionId, int eventType) {
        return sequences.getOrDefault(sessionId, 0L);
    }

    public int size() {
        return controllers.size();
    }

    public void closeAll() {
        controllers.clear();
    }
}
