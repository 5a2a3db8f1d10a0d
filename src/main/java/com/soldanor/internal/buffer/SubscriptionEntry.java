package com.soldanor.internal.buffer;

import com.soldanor.i.buffer.Subscription;

/**
 * A subscription together with its descriptor.
 */
public class SubscriptionEntry {

    public Subscription descriptor;
}
