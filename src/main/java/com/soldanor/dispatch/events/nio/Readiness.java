package com.soldanor.dispatch.events.nio;

import com.soldanor.dispatch.events.CloseCause;
import com.soldanor.dispatch.events.Phase;

/**
 * The cause of closing a connection that timed out while its key waited for
 * the given kind of operation: a pending write means the connection was in
 * the middle of an exchange, anything else that it was idle.
 */
public class Readiness extends CloseCause {

    private final int phase;

    private Readiness(KeyKind kind, Phase phase) {
        super("timed out on " + kind);
        this.phase = phase.code();
    }

    public static Readiness of(KeyKind kind) {
        return new Readiness(kind, kind == KeyKind.write ? Phase.ACTIVE : Phase.IDLE);
    }

    public int phase() {
        return phase;
    }
}
