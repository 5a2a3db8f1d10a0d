package com.soldanor.session2;

import com.soldanor.server.session.SessionInfo;

import java.util.TimerTask;

/**
 * Closes an ended session once its close time has come.
 */
class DelayedClose extends TimerTask {

    private final SessionInfo session;
    private final String sessionId;

    DelayedClose(SubscriptionRegistry registry, SessionInfo session, String sessionId) {
        this.session = session;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        session.close();
        SubscriptionRegistry.logMessage(sessionId, "");
    }
}
