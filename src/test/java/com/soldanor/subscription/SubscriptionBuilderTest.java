package com.soldanor.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.i.buffer.ClientSession;
import com.soldanor.request.ClientRequest;
import com.soldanor.request.RequestOptions;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SubscriptionBuilderTest {

    static final RequestOptions OPTIONS = new RequestOptions(false);

    static ClientRequest request(Map<String, String> parameters) {
        return new ClientRequest(parameters, false, null);
    }

    static final ClientSession SESSION = (ClientSession) Proxy.newProxyInstance(ClientSession.class.getClassLoader(),
            new Class<?>[] {ClientSession.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);

    @Test
    void requestWithoutItemIsMalformed() {
        SubscriptionBuilder b = new SubscriptionBuilder(AsciiString.EMPTY);
        assertThrows(MalformedRequestException.class, () -> b.addSubscriptions(request(Map.of()), SESSION, OPTIONS));
    }

    @Test
    void requestedModeValueIsRefusedAsUnknownMode() {
        SubscriptionBuilder b = new SubscriptionBuilder(AsciiString.EMPTY);
        RequestException e = assertThrows(RequestException.class,
                () -> b.addSubscriptions(request(Map.of("", "1")), SESSION, OPTIONS));
        assertEquals(RequestException.class, e.getClass());
    }

    @Test
    void createdBuilderTakesTheRequestedSchemaAndActivatesOnce() throws Exception {
        AsciiString mode = AsciiString.of("COMMAND");
        SubscriptionBuilder b = SubscriptionBuilder.create(null, 1, mode, null, new String[] {"f"}, new int[1],
                new long[1], AsciiString.of("da"), new String[] {"i"}, null, null, null, null, null, null, null,
                false, null);
        assertEquals("da", b.getSchema().name);
        b.activate(request(Map.of()), null, "s", null, OPTIONS);
        b.activate(request(Map.of()), null, "s", null, OPTIONS);
        assertTrue(b.getItemIterator().next().subscriptions().hasNext());
    }
}
