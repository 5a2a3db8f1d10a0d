package com.soldanor.session.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.control.ClientCreditsException;
import com.soldanor.control.client.ClientInfo;
import com.soldanor.dispatch2.BindState;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.engine.BindHandle;
import com.soldanor.init.Logger;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.request.ClientConnection;
import com.soldanor.request.RequestException;
import com.soldanor.session.RequestSpec;
import com.soldanor.session.client.SessionHandler;
import com.soldanor.session.client.SessionRequestPath;
import com.soldanor.session.ext.ExtendedSession;
import com.soldanor.session2.Protocol;
import com.soldanor.session2.SessionContext;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.transport.BindRequest;
import com.soldanor.transport.SessionRequest;
import java.lang.reflect.Proxy;
import java.nio.channels.Pipe;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionBinderTest {

    final Map<String, Object> answers = new HashMap<>();
    final List<Object> failed = new ArrayList<>();

    /** Answers by method name, or a fake of an interface result, or the default value. */
    @SuppressWarnings("unchecked")
    <T> T fake(Class<T> type, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), types, (p, m, a) -> {
            Object v = answers.get(m.getName());
            Class<?> r = m.getReturnType();
            if (v instanceof Function)
                return ((Function<Object[], Object>) v).apply(a);
            return v != null ? v : r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L
                    : r.isInterface() ? fake(r) : null;
        });
    }

    SessionContext context() {
        answers.put("getSpec", new RequestSpec(null, null, null, null));
        answers.put("getSettings", new SessionContext.Settings(new SessionContext.Limits(true)));
        answers.put("getState", (Function<Object[], Object>) a -> a[0]);
        answers.put("fail", (Function<Object[], Object>) a -> failed.add(a[0]));
        return new SessionContext(fake(SessionContext.Engine.class), fake(SessionContext.Transport.class),
                fake(SessionContext.Server.class), fake(SessionContext.Connection.class, ExtendedSession.class),
                fake(SessionContext.User.class), fake(SessionContext.Tracker.class), Logger.get("test"), false);
    }

    BaseStream stream() {
        return new BufferedStreamTest.Stream(new BufferedStreamTest.FakeSession());
    }

    @BeforeAll
    static void noGrant() {
        ServiceBase.initialize(new BindState(), Logger.get("test"));
    }

    @AfterAll
    static void clear() {
        try {
            ServiceBase.shutdown();
        } catch (ServiceException e) {
            // the state is cleared all the same
        }
    }

    @Test
    void aNewSessionIsRefusedWhileTheLicenceGrantsNothing() {
        SessionBinder binder = new ClientConfig(true, true).binder;
        assertThrows(RequestException.class,
                () -> binder.connect(context(), stream(), true, false, fake(BindHandle.class)));
    }

    @Test
    void aRequestNamingNoSessionIsABindRefusedWithItsCode() throws Exception {
        String reply = new String(SessionRequestPath.receive(new SessionHandler("POST / HTTP/1.1", Logger.get("test")),
                "a=b", new BufferedStreamTest.FakeSession(), new ClientConnection(Pipe.open().source(), null))
                .encodeWithHeader(), StandardCharsets.ISO_8859_1);
        assertTrue(reply.matches("(?s)HTTP/1.1 400 .*\r\n\r\n17 \r\n"), reply);
    }

    @Test
    void aPollingNewSessionGetsTheCodedRefusal() throws Exception {
        SessionBinder binder = new ClientConfig(true, true).binder;
        answers.put("isPolling", true);
        assertNull(binder.connect(context(), stream(), true, false, fake(BindHandle.class)));
        assertEquals(List.of(ErrorCode.POLLING_REFUSED), failed);
    }

    @Test
    void aBindMakesNoSessionWhileTheLicenceGrantsNothing() throws Exception {
        SessionContext context = context();
        answers.put("getIdentity", ItemIdentity.of(""));
        answers.put("getAccount", new SessionContext.Account("", null, null));
        answers.put("getInfo", new ClientInfo("", null));
        answers.put("getProperties", Map.of());
        int open = SessionManager.getServerContext().sessions.size();
        assertThrows(ClientCreditsException.class,
                () -> new SessionManager().bindSession(fake(BindRequest.class), context, stream()));
        assertEquals(open, SessionManager.getServerContext().sessions.size());
    }

    @Test
    void anOpenedSessionIsLiveForTheSessionRequestsUntilItIsClosed() throws Exception {
        SessionContext context = context();
        answers.put("getIdentity", ItemIdentity.of(""));
        String id = new SessionManager().openSession("s", fake(SessionRequest.class), context, stream()).getSessionId();
        assertNotNull(Protocol.sessionTable.lookup(id, null, null));
        SessionManager.getServerContext().sessions.close(id, null, false, false);
        for (int i = 0; i < 50 && Protocol.sessionTable.getSessions(true).stream().anyMatch(s -> id.equals(s.getId())); i++)
            Thread.sleep(100); // the release runs on the registry's scheduler
        assertThrows(Exception.class, () -> Protocol.sessionTable.lookup(id, null, null));
    }
}
