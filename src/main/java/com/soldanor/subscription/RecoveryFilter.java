package com.soldanor.subscription;

import com.soldanor.i.buffer.Subscription;

/**
 * The filter of a session recovered from a given point: it replays what was recorded for the
 * required items.
 */
public class RecoveryFilter extends Subscription {

    private final Integer session;

    private final String items;

    private RecoveryFilter(Integer session, String items) {
        super(DeliveryMode.RECORDING);
        this.session = session;
        this.items = items;
    }

    public static RecoveryFilter of(Integer session, String items) {
        return new RecoveryFilter(session, items);
    }
}
