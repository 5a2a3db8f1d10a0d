package com.soldanor.i.buffer;

/**
 * The pending outcome of opening a subscription stream.
 */
public class SubscriptionFuture {
}
