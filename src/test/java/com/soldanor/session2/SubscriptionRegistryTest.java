package com.soldanor.session2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.dispatch.events.Session;
import com.soldanor.internal.SessionException;
import com.soldanor.logging.context.SessionLog;
import com.soldanor.metadata.StringSupport;
import com.soldanor.server.client.ConnectionInfo;
import com.soldanor.server.close.CloseCode;
import com.soldanor.server.session.CloseReason;
import com.soldanor.server.session.SessionInfo;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SubscriptionRegistryTest {

    static class Live implements SessionInfo, ConnectionInfo, CloseReason.Owner {
        String id;
        volatile int shutdowns, closes;
        public String getId() { return id; }
        public void assignId(String sessionId, SessionLog log) { id = sessionId; }
        public ConnectionInfo getConnection() { return this; }
        public StringSupport getStringSupport() { return (user, sessionId, params) -> { }; }
        public SessionLog getLog() { return SessionLog.getFactory("test").create(id, null); }
        public long getStartTime() { return 0; }
        public boolean shutdown(CloseReason reason, boolean n, boolean w, boolean r) { shutdowns++; return true; }
        public void setTerminated(boolean terminated) { }
        public boolean isClosed() { return shutdowns > 0; }
        public CloseReason getCloseReason() { return null; }
        public String getDetails() { return ""; }
        public void close() { closes++; }
        public String getUser() { return "user"; }
        public boolean isTerminated() { return false; }
        public void remove(String sessionId) { }
    }

    final SubscriptionRegistry registry = new SubscriptionRegistry();
    final Live live = new Live();
    final Session connection = (Session) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {Session.class}, (proxy, method, args) -> null);
    final CloseReason reason = new CloseReason(CloseCode.CLOSING, live, 1);

    String addAndAcquire() throws Exception {
        String id = registry.addSession(live, connection, new HashMap<>(), null);
        assertSame(live, registry.acquire(id, connection, null));
        assertSame(live, registry.lookup(id, null, null));
        return id;
    }

    void awaitClosed() throws InterruptedException {
        for (int i = 0; i < 100 && live.closes == 0; i++)
            Thread.sleep(20);
        Thread.sleep(200);
    }

    @Test
    void releasesASessionAfterItsDelay() throws Exception {
        String id = addAndAcquire();
        registry.releaseAfter(id, 300, reason);
        Thread.sleep(100);
        assertSame(live, registry.lookup(id, null, null));
        awaitClosed();
        assertThrows(SessionException.class, () -> registry.lookup(id, null, null));
    }

    @Test
    void oneReleaseEndsAndClosesTheSessionOnce() throws Exception {
        registry.releaseNow(addAndAcquire(), reason);
        awaitClosed();
        assertEquals(1, live.shutdowns);
        assertEquals(1, live.closes);
    }
}
