package com.soldanor.session.impl;

import com.soldanor.control.session.EventMask;
import com.soldanor.transport.ErrorCause;

import java.util.TimerTask;

/**
 * Ends a bind that lasted its longest time: the client is told the bind is
 * over; the session stays for the next bind.
 */
class BindTimeoutTask extends TimerTask {

    private final SessionManager manager;
    private final String sessionId;

    BindTimeoutTask(SessionManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    public void run() {
        SessionManager.getServerContext().sessions.notifyClient(sessionId, new EventMask(ErrorCause.BIND));
    }
}
