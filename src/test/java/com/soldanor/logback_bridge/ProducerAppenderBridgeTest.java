package com.soldanor.logback_bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ProducerAppenderBridgeTest {

    @Test
    void snapshotIsRenewedOnlyAfterChanges() {
        ProducerAppenderBridge bridge = ProducerAppenderBridge.getMyInstance();
        BridgeClient c = new BridgeClient() { };
        bridge.addListener(c);
        bridge.addListener(c);
        ArrayList<BridgeClient> first = bridge.getCurrListeners();
        assertSame(first, bridge.getCurrListeners());
        int before = first.size();

        bridge.removeListener(c); // drops only one of the duplicates
        ArrayList<BridgeClient> second = bridge.getCurrListeners();
        assertNotSame(first, second);
        assertEquals(before, first.size());
        assertEquals(before - 1, second.size());
        assertEquals(1, second.stream().filter(x -> x == c).count());
        bridge.removeListener(c);
    }
}
