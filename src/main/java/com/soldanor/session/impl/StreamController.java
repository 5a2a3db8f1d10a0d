package com.soldanor.session.impl;

import com.soldanor.control.ControlException;
import com.soldanor.control.RequestType;
import com.soldanor.control.session.ConnectionController;
import com.soldanor.dispatch.events.ControlRequest;
import com.soldanor.internal.SessionException;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.session2.SessionContext;
import com.soldanor.session2.protocol.Response;
import com.soldanor.transport.SessionRequest;
import com.soldanor.util.AsciiString;

import java.time.Instant;

/**
 * The current transport of a session: the stream a new or bound session writes
 * to, with the controller of its server side. It is what a bind gives back.
 */
public class StreamController implements Response {

    /** Whether the licence grants the session. */
    public interface Grant {
        boolean isGranted();
    }

    public class Status {
        public final Grant grant = ProtocolContext::isGranted;

        public long getSequence() {
            return sequence;
        }

        public boolean isTransportControlled() {
            return bound;
        }
    }

    public class ConnectionInfo {
        public final Status status = new Status();
    }

    private final ConnectionController controller;
    private final boolean bound;
    private final BaseStream stream;
    private final ConnectionInfo info = new ConnectionInfo();
    private long sequence;

    public StreamController(ConnectionController controller, SessionContext.User user, ItemIdentity identity,
            SessionRequest request, boolean bound, BaseStream stream, Instant start, long idleTimeMs, AsciiString sessionKey) {
        this.controller = controller;
        this.bound = bound;
        this.stream = stream;
        stream.bound = true;
    }

    public String getSessionId() {
        return controller.getSessionId();
    }

    /** Sends the session's queued control requests; none are queued here yet. */
    public void resubscribe(Long last, boolean first) throws ControlException, SessionException {
        if (last != null)
            sequence = last;
    }

    public boolean isActive() {
        return !stream.isClosed();
    }

    /** A bound stream is ready for the session's events at once. */
    public boolean isReady() {
        return bound;
    }

    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    public Status getStatus() {
        return info.status;
    }

    /** A bind streams, a new session's stream answers its create request. */
    public RequestType getSink() {
        return bound ? null : RequestType.CREATE;
    }

    /** No control request has failed on this stream. */
    public ControlRequest getState() {
        return null;
    }

    public void close(boolean verbatim) {
        stream.markClosed();
    }
}
