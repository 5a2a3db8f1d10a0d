package com.soldanor.session2;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.events.Session;
import com.soldanor.i.buffer.ClientSession;
import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.soldanor.internal.events.DefaultClientContext;
import com.soldanor.request.ClientConnection;
import com.soldanor.session.client.SessionHandler;
import com.soldanor.session.client.SessionRequestPath;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.util.AsciiString;
import java.lang.reflect.Proxy;
import java.nio.channels.Pipe;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionManagerTest {

    static final ClientSession HANDLE = (ClientSession) Proxy.newProxyInstance(ClientSession.class.getClassLoader(),
            new Class<?>[] {ClientSession.class, Session.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);

    static final Logger LOG = Logger.getLogger("test");

    @BeforeAll
    static void addSession() throws Exception {
        Protocol.sessionTable.addSession(new LiveSession("1",
                new DefaultClientContext(new ClientConfig(null), null, false, name -> null), HANDLE), (Session) HANDLE, null, null);
    }

    static ClientConnection client() throws Exception {
        return new ClientConnection(Pipe.open().source(), null);
    }

    static String reply(String text) throws Exception {
        return new String(SessionRequestPath.receive(new SessionHandler("POST / HTTP/1.1", LOG), text, null, client())
                .encodeWithHeader(), StandardCharsets.ISO_8859_1);
    }

    @Test
    void requestIsReadForTheSessionItNamesAndAnsweredWithTheCode() throws Exception {
        assertTrue(reply("").matches("(?s)HTTP/1.1 400 .*\r\n\r\n14 .*"));
        // "1" names the session and, as the names are hidden, the mode too: ItemSubscription refuses it with code 0
        assertTrue(reply("=1").endsWith("\r\n\r\n0 1\r\n"));
    }

    @Test
    void subscriptionRequestReachesTheSessionsTableManager() throws Exception {
        SubscriptionBuilder b = SubscriptionBuilder.create(null, 1, AsciiString.of("COMMAND"), null,
                new String[] {"v"}, new int[1], new long[1], AsciiString.of("da"), new String[] {"i"}, null,
                null, null, null, null, null, null, false, null);
        SessionState state = new SessionState(LOG);
        state.request = new ClientMessage(ClientMessage.Kind.SUBSCRIPTION, AsciiString.of("=1"), null, b, null);
        state.environment = new RequestEnvironment(client());
        assertTrue(state.process());
        assertNotNull(b.getItemIterator().next().subscriptions().next().getContext());
    }
}
