package com.soldanor.i.buffer;

import com.soldanor.internal.events.Endpoint;

/**
 * Receives the changes of the endpoints and state entries of the sessions.
 */
public interface StateListener {

    void onEntry(Endpoint endpoint, TimedEntry entry);

    void onPair(Endpoint oldEndpoint, Endpoint newEndpoint, TimedEntry oldEntry, TimedEntry newEntry);

    void onClear();

    void onFlags(boolean connected, boolean tls, boolean complete);

    void onEnd();
}
