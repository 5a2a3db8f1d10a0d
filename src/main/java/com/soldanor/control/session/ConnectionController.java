package com.soldanor.control.session;

import com.soldanor.control.client.ClientInfo;
import com.soldanor.control.events.ClientProfile;
import com.soldanor.i.buffer.TimedEntry;
import com.soldanor.session.support.AcceptFlags;

/**
 * Controls the server side of one session: its id, once bound, its client and
 * the output buffered for it.
 */
public class ConnectionController {

    /** The idle time a client asks for, in seconds; 0 or less for none. */
    public interface Timeouts {
        int getIdleSeconds(String clientType, String sessionId);
    }

    private final ClientInfo clientInfo;
    private final StringBuilder outputBuffer = new StringBuilder();
    private String sessionId;
    private boolean started;

    public ConnectionController(ClientInfo clientInfo, BindParameters bindParameters, AcceptFlags acceptFlags) {
        this.clientInfo = clientInfo;
    }

    public void start() {
        started = true;
    }

    public ClientProfile getClientProfile() {
        return new ClientProfile(false);
    }

    /** No state entry is kept while the session is being made. */
    public TimedEntry getSessionState() {
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void dispose() {
        outputBuffer.setLength(0);
    }

    public StringBuilder getOutputBuffer() {
        return outputBuffer;
    }

    /** The client asks for no idle time. */
    public Timeouts getTimeouts() {
        return (clientType, id) -> 0;
    }
}
