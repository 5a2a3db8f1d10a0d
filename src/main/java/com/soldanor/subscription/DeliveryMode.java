package com.soldanor.subscription;

/**
 * Delivery modes of a subscription.
 */
public enum DeliveryMode {
    DIRECT, STREAMING, POLLING, RECORDING, BUFFERED, MONITOR
}
