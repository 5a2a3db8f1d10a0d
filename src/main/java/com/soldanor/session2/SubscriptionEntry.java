package com.soldanor.session2;

import com.soldanor.server.session.SessionInfo;

/**
 * A live session in the table: its holders (-1 once it is being ended) and the round of holding.
 */
class SubscriptionEntry {

    final SessionInfo subscription;

    /** Attached to each connection that holds the session. */
    final Object lease = new Object();

    int refCount;

    int generation;

    long ticks;

    long lastTickTime;

    SubscriptionEntry(SessionInfo subscription) {
        this.subscription = subscription;
    }
}
