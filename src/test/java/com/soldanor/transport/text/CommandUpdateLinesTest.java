package com.soldanor.transport.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.delivery.command.CommandItemDelivery;
import com.soldanor.delivery.command.CommandItemDeliveryTest;
import com.soldanor.output.OutputSink;
import org.junit.jupiter.api.Test;

class CommandUpdateLinesTest {

    @Test
    void secondUpdateOfAKeyIsWrittenAsDelta() throws Exception {
        CommandItemDelivery d = CommandItemDeliveryTest.delivery();
        SubscriptionWriter w = new SubscriptionWriter();
        w.open(64, 1024);
        OutputSink sink = new OutputSink(w);
        d.deliver(CommandItemDeliveryTest.update(0, "k", "a"), false, null, null, null);
        d.sendNext(sink);
        d.onSendCompleted(true);
        d.deliver(CommandItemDeliveryTest.update(1, "k", "a"), false, null, null, null);
        d.sendNext(sink);
        w.flush();
        assertEquals("1,2|a\r\n1,2|\r\n", w.getBuffer().toString());
    }
}
