package com.soldanor.session.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.delivery.command.CommandItemDeliveryTest;
import com.soldanor.init.ClientConfig;
import com.soldanor.internal.events.DefaultClientContext;
import com.soldanor.internal.events.TableSubscriptionManager;
import com.soldanor.internal.session.RequestRejectedException;
import com.soldanor.session.ItemSubscription;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.util.AsciiString;
import org.junit.jupiter.api.Test;

class SubscriptionChainTest {

    final BufferedStreamTest.Stream stream = new BufferedStreamTest.Stream(new BufferedStreamTest.FakeSession());
    final TableSubscriptionManager manager =
            (TableSubscriptionManager) new DefaultClientContext(new ClientConfig(null), stream, false).bindSession(null);

    @Test
    void commandUpdateReachesTheStreamOnceAndUnsubscribeFollows() throws Exception {
        SubscriptionBuilder b = SubscriptionBuilder.create(null, 1, AsciiString.of("COMMAND"), null,
                new String[] {"v"}, new int[1], new long[1], AsciiString.of("da"), new String[] {"monitor"}, null,
                null, null, null, null, null, null, false, null);
        manager.subscribe(b);
        ItemSubscription table = b.getItemIterator().next().subscriptions().next();
        table.getFieldEntries()[0].dispatchTo(CommandItemDeliveryTest.update(0, "k", "a"));
        manager.unsubscribe(table);
        assertEquals("1,1|a\r\n1,1,\r\n", stream.buffer.toString());
    }

    @Test
    void requestWithoutItemsIsRefused() {
        assertThrows(RequestRejectedException.class, () -> manager.subscribe(new SubscriptionBuilder(AsciiString.EMPTY)));
    }
}
