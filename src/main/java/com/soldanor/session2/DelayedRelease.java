package com.soldanor.session2;

import com.soldanor.server.session.CloseReason;

import java.util.TimerTask;

/**
 * Ends a session no one holds any more, unless it was taken again in the meantime.
 */
class DelayedRelease extends TimerTask {

    private final SubscriptionRegistry registry;
    private final String sessionId;
    private final int generation;
    private final CloseReason reason;
    private final long created = System.currentTimeMillis();

    DelayedRelease(SubscriptionRegistry registry, String sessionId, int generation, CloseReason reason) {
        this.registry = registry;
        this.sessionId = sessionId;
        this.generation = generation;
        this.reason = reason;
    }

    @Override
    public void run() {
        try {
            SubscriptionRegistry.deactivateFor(registry, sessionId, generation, System.currentTimeMillis() - created, reason);
        }
        catch (Exception e) {
            SubscriptionRegistry.getTraceLog().warn(sessionId, e);
        }
    }
}
