package com.soldanor.internal.events;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.i.buffer.Subscription;
import com.soldanor.internal.buffer.SubscriptionEntry;
import com.soldanor.subscription.DeliveryMode;
import org.junit.jupiter.api.Test;

class SubscriptionFiltersTest {

    private static SubscriptionEntry entry(Subscription descriptor) {
        SubscriptionEntry e = new SubscriptionEntry();
        e.descriptor = descriptor;
        return e;
    }

    @Test
    void filterableModes() {
        assertTrue(SubscriptionFilters.isFilterable(entry(new Subscription(DeliveryMode.DIRECT))));
        assertTrue(SubscriptionFilters.isFilterable(entry(SubscriptionFilters.RECORDING_FILTER)));
        assertFalse(SubscriptionFilters.isFilterable(entry(SubscriptionFilters.BUFFER_FILTER)));
        assertFalse(SubscriptionFilters.isFilterable(entry(SubscriptionFilters.MONITOR_FILTER)));
    }

    @Test
    void replayNeededExceptForStreamingAndPolling() {
        assertFalse(SubscriptionFilters.needsReplay(entry(SubscriptionFilters.STREAMING_FILTER)));
        assertFalse(SubscriptionFilters.needsReplay(entry(SubscriptionFilters.POLLING_FILTER)));
        assertTrue(SubscriptionFilters.needsReplay(entry(new Subscription(DeliveryMode.DIRECT))));
        assertTrue(SubscriptionFilters.needsReplay(entry(SubscriptionFilters.MONITOR_FILTER)));
    }

    @Test
    void missingDescriptorThrows() {
        assertThrows(NullPointerException.class, () -> SubscriptionFilters.isFilterable(new SubscriptionEntry()));
    }
}
