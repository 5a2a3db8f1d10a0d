package com.soldanor.dispatch.events;

/**
 * The state of the session a PacketExchanger serves.
 */
public interface State {

    /** Whether the session is about to close, after which no data is exchanged. */
    boolean isClosePending();
}
