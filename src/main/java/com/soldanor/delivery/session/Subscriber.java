package com.soldanor.delivery.session;

/**
 * The client an item's updates are delivered to.
 */
public interface Subscriber {
}
