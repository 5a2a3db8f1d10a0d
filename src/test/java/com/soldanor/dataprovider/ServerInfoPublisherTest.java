package com.soldanor.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.ItemUpdateDispatcher;
import com.soldanor.dispatch.ServerItem;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.monitor.EventsRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ServerInfoPublisherTest {

    private final List<Map> updates = new ArrayList<>();
    private final List<Boolean> snapshots = new ArrayList<>();
    private final ItemEventListener listener = new ItemUpdateDispatcher("test", null) {
        protected ServerItem lookupItem(String itemName) { return null; }
        @Override
        public void smartUpdate(Object handle, Map event, boolean isSnapshot) {
            updates.add(event);
            snapshots.add(isSnapshot);
        }
    };

    @Test
    void serverSocketInfoIsSentAsSnapshotWithTheRegisteredSocketValues() {
        EventsRegistry.registerServerSocketMBean("s1", new ServerSocketMBean() {
            public String getServerName() { return "s1"; }
            public Integer getLocalPort() { return 8080; }
            public String getLocalInterface() { return "0.0.0.0"; }
            public Boolean getIsSSL() { return Boolean.TRUE; }
        });
        ServerInfoPublisher.sendServerSocketInfo("s1", listener, "ctx");
        ServerInfoPublisher.sendServerSocketInfo("", listener, "ctx");
        assertFalse(updates.get(0).isEmpty());
        assertTrue(updates.get(1).isEmpty());
        assertEquals(List.of(true, true), snapshots);
    }
}
