package com.soldanor.dispatch;

/**
 * An update dispatched to a subscription, numbered in sequence.
 */
public abstract class AbstractSubscription
{
    public abstract long getSequence();
}
