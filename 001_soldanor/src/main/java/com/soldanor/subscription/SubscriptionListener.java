package com.soldanor.subscription;

/**
 * A listener of a subscription.
 */
public interface SubscriptionListener {
}
