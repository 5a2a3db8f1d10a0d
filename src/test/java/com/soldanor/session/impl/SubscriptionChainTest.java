package com.soldanor.session.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.dispatch.ItemListener;
import com.soldanor.dispatch.ItemTable;
import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.internal.events.DefaultClientContext;
import com.soldanor.internal.events.TableSubscriptionManager;
import com.soldanor.internal.session.RequestRejectedException;
import com.soldanor.scheduling.ContextNode;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TaskHandle;
import com.soldanor.session.ItemSubscription;
import com.soldanor.subscription.SubscriptionBuilder;
import com.soldanor.util.AsciiString;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SubscriptionChainTest {

    final BufferedStreamTest.Stream stream = new BufferedStreamTest.Stream(new BufferedStreamTest.FakeSession());
    final List<String> provider = new ArrayList<>();
    final TaskContext tasks = TaskContext.createDefault(ContextNode.createShared("chain", TaskHandle.EVENTS, null), 1, 1,
            null, Logger.getLogger("chain"));
    final ItemTable table = new ItemTable("da", tasks, proxy(DataProvider.class, provider), proxy(ItemListener.class, null));
    final TableSubscriptionManager manager = (TableSubscriptionManager) new DefaultClientContext(new ClientConfig(null),
            stream, false, name -> name.equals("da") ? table : null).bindSession(null);

    static <T> T proxy(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (calls != null) {
                calls.add(m.getName() + " " + a[0]);
            }
            return null;
        }));
    }

    ItemSubscription subscribe(String item) throws Exception {
        SubscriptionBuilder b = SubscriptionBuilder.create(null, 1, AsciiString.of("COMMAND"), null,
                new String[] {"v"}, new int[1], new long[1], AsciiString.of("da"), new String[] {item}, null,
                null, null, null, null, null, null, false, null);
        manager.subscribe(b);
        return b.getItemIterator().next().subscriptions().next();
    }

    void awaitLength(int length) throws InterruptedException {
        for (int i = 0; i < 500 && (stream.buffer == null || stream.buffer.length() < length); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    void itemStartsOnItsTableAndUpdateReachesTheStreamOnceUntilUnsubscribed() throws Exception {
        ItemSubscription sub = subscribe("monitor");
        table.update("monitor", Map.of("", "k", "v", "a"), false);
        table.update("monitor", Map.of("", "k", "v", "b"), false);
        awaitLength(12);
        manager.unsubscribe(sub);
        assertEquals("1,1|a\r\n1,1|b\r\n1,1,\r\n", stream.buffer.toString());
        assertEquals(List.of("subscribe monitor", "unsubscribe monitor"), provider);
        // the same client goes on: a later item starts on its table and its update is written
        ItemSubscription other = subscribe("other");
        table.update("other", Map.of("", "k", "v", "c"), false);
        awaitLength(25);
        manager.unsubscribe(other);
        assertEquals("1,1|a\r\n1,1|b\r\n1,1,\r\n2,1|c\r\n2,1,\r\n", stream.buffer.toString());
        assertEquals(List.of("subscribe monitor", "unsubscribe monitor", "subscribe other", "unsubscribe other"), provider);
    }

    @Test
    void requestWithoutItemsIsRefused() {
        assertThrows(RequestRejectedException.class, () -> manager.subscribe(new SubscriptionBuilder(AsciiString.EMPTY)));
    }
}
