package com.soldanor.internal.events;

import com.soldanor.i.buffer.Queues;
import com.soldanor.i.buffer.Subscription;
import com.soldanor.internal.buffer.SubscriptionEntry;
import com.soldanor.subscription.DeliveryMode;

/**
 * Predefined subscription filters, one per delivery mode.
 */
public class SubscriptionFilters extends Queues {
    
    /**
     * Predefined filter of a session resumed with nothing to replay.
     */
    public static final Subscription EMPTY_FILTER = new Subscription(DeliveryMode.STREAMING);
    /**
     * Predefined filter for Streaming subscriptions.
     */
    public static final Subscription STREAMING_FILTER = new Subscription(DeliveryMode.STREAMING);
    /**
     * Predefined filter for Polling subscriptions.
     */
    public static final Subscription POLLING_FILTER = new Subscription(DeliveryMode.POLLING);
    /**
     * Predefined filter for Recording subscriptions.
     */
    public static final Subscription RECORDING_FILTER = new Subscription(DeliveryMode.RECORDING);
    /**
     * Predefined filter for Buffered subscriptions.
     */
    public static final Subscription BUFFER_FILTER = new Subscription(DeliveryMode.BUFFERED);
    /**
     * Predefined filter for Monitor subscriptions.
     */
    public static final Subscription MONITOR_FILTER = new Subscription(DeliveryMode.MONITOR);
    
    /**
     * @return true if the delivery mode is Direct, Streaming, Polling or Recording
     */
    public static boolean isFilterable(SubscriptionEntry subscription) {
        // DIRECT is filterable although there is no predefined filter for it, while BUFFERED and
        // MONITOR have predefined filters but are not filterable. A null entry or descriptor
        // throws NullPointerException.
        return (subscription.descriptor.mode == DeliveryMode.DIRECT ||
                subscription.descriptor.mode == DeliveryMode.STREAMING ||
                subscription.descriptor.mode == DeliveryMode.POLLING ||
                subscription.descriptor.mode == DeliveryMode.RECORDING);
    }
    
    /**
     * @return false if the delivery mode is Streaming or Polling
     */
    public static boolean needsReplay(SubscriptionEntry subscription) {
        // Every mode other than STREAMING and POLLING needs replay, including DIRECT, RECORDING,
        // BUFFERED, MONITOR and any mode added later.
        return (subscription.descriptor.mode != DeliveryMode.STREAMING &&
                subscription.descriptor.mode != DeliveryMode.POLLING);
    }
}
