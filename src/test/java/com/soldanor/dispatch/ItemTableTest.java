package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.adapters.loader.ProviderSetLoader;
import com.soldanor.dispatch2.BindState;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TaskHandle;
import com.soldanor.session.ItemRecord;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;

class ItemTableTest {

    static class Key implements ItemKey, Session {
        final List<AbstractSubscription> got = new CopyOnWriteArrayList<>();
        final CountDownLatch two = new CountDownLatch(2);
        public String getName() { return "k"; }
        public boolean getFlag() { return true; }
        public void dispatchTo(AbstractSubscription s) { got.add(s); two.countDown(); }
        public void prepare() { }
        public boolean isActive() { return true; }
        public boolean isReleased() { return false; }
        public void release() { }
    }

    static ItemTable builtInTable() throws Exception {
        TaskContext tasks = TaskContext.createDefault(ContextNode.createShared("items", TaskHandle.EVENTS, null), 2, 1, null, Logger.get("t"));
        ProviderSetLoader loader = new ProviderSetLoader(new BindState(), tasks, Logger.get("t"));
        loader.load();
        return loader.getDataAdapters().get("").getTable("");
    }

    static void start(ItemTable t, Key k, String item) {
        new StartTask(new Context(0L, null), k, t, k, new ItemRecord(item), Mode.MERGE).run();
    }

    static void stop(ItemTable t, Key k, String item) {
        new StopTask(new Context(0L, null), t, k, k, new ItemRecord(item), Mode.MERGE).run();
    }

    @Test
    void monitorItemOfAnEndpointGivesOneSnapshotWithItsTlsFlag() throws Exception {
        EventsRegistry.registerServerSocketMBean("ep", new ServerSocketMBean() {
            public String getServerName() { return "ep"; }
            public Integer getLocalPort() { return 1; }
            public String getLocalInterface() { return "127.0.0.1"; }
            public Boolean getIsSSL() { return Boolean.TRUE; }
        });
        ItemTable t = builtInTable();
        Key a = new Key(), b = new Key(), c = new Key(), u = new Key();
        start(t, a, "ep");
        assertEquals(1, a.got.size());
        assertTrue(a.got.get(0).isSnapshot());
        assertEquals("true", a.got.get(0).getField("").getText()); // hidden field names all read ""
        start(t, u, "nope");
        assertNull(u.got.get(0).getField(""));
        start(t, b, "ep");            // already subscribed: the adapter is not asked again
        assertTrue(b.got.isEmpty());
        stop(t, a, "ep");
        stop(t, b, "ep");             // the last one leaves: unsubscribed, so a new start subscribes anew
        start(t, c, "ep");
        assertEquals(1, c.got.size());
    }

    @Test
    void failureIsLoggedSevereWithItsStackAndSignalled() throws Exception {
        List<LogRecord> records = new CopyOnWriteArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) { records.add(r); }
            public void flush() { }
            public void close() { }
        };
        java.util.logging.Logger.getLogger("").addHandler(h);
        try {
            RuntimeException e = new RuntimeException("down");
            builtInTable().failure(e);
            assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getThrown() == e));
            assertTrue(records.stream().anyMatch(r -> r.getLoggerName().endsWith("FailureHandler")));
        } finally {
            java.util.logging.Logger.getLogger("").removeHandler(h);
        }
    }

    @Test
    void updatesByNameAreQueuedForKnownItemsOnly() throws Exception {
        ItemTable t = builtInTable();
        Key k = new Key();
        start(t, k, "x");
        t.update("unknown", Map.of("f", "v"), false);
        t.update("x", Map.of("f", "v"), false);
        assertTrue(k.two.await(5, TimeUnit.SECONDS));
        assertEquals("v", k.got.get(1).getField("f").getText());
        assertFalse(k.got.get(1).isSnapshot());
    }

    @Test
    void snapshotEndsAndClears() throws Exception {
        ItemTable t = builtInTable();
        Key k = new Key();
        start(t, k, "y");
        ItemHandle h = t.lookupItem("y").getHandle();
        t.smartEndOfSnapshot(h);
        t.smartUpdate(h, Map.of("f", "v"), true);
        t.smartClearSnapshot(h);
        assertFalse(k.got.get(1).isSnapshot());
        assertTrue(k.got.get(2).isSnapshot());
        assertNull(k.got.get(2).getField("f"));
    }
}
