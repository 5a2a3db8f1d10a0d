package com.soldanor.subscription;

import com.soldanor.i.buffer.ClientSession;

/**
 * A listener of a subscription.
 */
public interface SubscriptionListener {

    ClientSession getSession();

    /** @return true when both listeners stand for the same subscriber */
    boolean isSameAs(SubscriptionListener other);
}
