package com.soldanor.delivery.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.buffer.StringText;
import com.soldanor.core.buffer.ByteText;
import com.soldanor.dispatch.AbstractSubscription;
import com.soldanor.dispatch.BatchUpdate;
import com.soldanor.dispatch.ItemContext;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.metadata.DataItemName;
import com.soldanor.output.OutputSink;
import com.soldanor.output.table.TableInfo;
import com.soldanor.session.ItemSubscription;
import com.soldanor.session.ResponseWriter;
import com.soldanor.subscription.ItemField;
import com.soldanor.transport.text.SubscriptionWriter;
import com.soldanor.util.AsciiString;
import com.soldanor.util.buffer.BufferConfig;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.jupiter.api.Test;

public class CommandItemDeliveryTest {

    public static AbstractSubscription update(long seq, String key, String value) {
        return update(seq, key, value, false);
    }

    static AbstractSubscription update(long seq, String key, String value, boolean snapshot) {
        return new AbstractSubscription("item", 0L, snapshot, Map.of("", new StringText(key), "v", new StringText(value))) {
            public long getSequence() {
                return seq;
            }
        };
    }

    public static CommandItemDelivery delivery() throws Exception {
        ItemSubscription sub = new ItemSubscription(1, "", AsciiString.of("COMMAND"), AsciiString.of("da"), null, null,
                DataItemName.ofName("da"));
        TableInfo table = new TableInfo(new ByteText(1), null, new ByteText(2), new boolean[1]);
        sub.bind(null, "s", ItemField.Stage.INITIAL, new ItemContext("item", new String[] {"v"}, table, 0, null));
        CommandItemDelivery d = new CommandItemDelivery(new ResponseWriter("item", null, false, sub), 10,
                new BufferConfig(1), true, false);
        d.setUp(null, null);
        d.startSnapshot(0);
        return d;
    }

    static ClientContext client(boolean batches) {
        return (ClientContext) Proxy.newProxyInstance(ClientContext.class.getClassLoader(),
                new Class<?>[] {ClientContext.class}, (p, m, a) -> batches);
    }

    @Test
    void batchIsQueuedWholeForABatchClientAndSplitOnceOtherwise() throws Exception {
        AbstractSubscription[] two = {update(0, "k1", "a"), update(1, "k2", "b")};
        CommandItemDelivery d = delivery();
        d.deliver(new BatchUpdate("item", 0, Mode.COMMAND, two), false, null, client(true), null);
        assertTrue(d.hasPendingUpdates());

        d = delivery();
        d.deliver(new BatchUpdate("item", 0, Mode.COMMAND, two), false, null, client(false), null);
        OutputSink sink = new OutputSink(new SubscriptionWriter());
        sink.writer.open(64, 1024);
        d.sendNext(sink);
        assertEquals(0, sink.getConflated());
    }

    @Test
    void snapshotOfAKeyUpdatedLaterIsDiscardedNotConflated() throws Exception {
        CommandItemDelivery d = delivery();
        d.deliver(update(0, "k", "a", true), false, null, null, null);
        d.deliver(update(1, "k", "b"), false, null, null, null);
        OutputSink sink = new OutputSink(new SubscriptionWriter());
        sink.writer.open(64, 1024);
        d.sendNext(sink);
        d.onSendCompleted(true);
        assertEquals(1, d.getDiscardedCount());
        assertEquals(0, d.getConflatedCount());
        assertTrue(!d.hasPendingUpdates());
    }
}
