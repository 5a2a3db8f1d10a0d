package com.soldanor.transport.text;

/**
 * A response to a request in a batch that refers to a session.
 */
class SessionResponse extends Response {

    final String sessionId;

    final boolean contentionPolling;

    SessionResponse(ResponseSlot slot, String sessionId, boolean contentionPolling) {
        super(slot, null);
        this.sessionId = sessionId;
        this.contentionPolling = contentionPolling;
    }
}
