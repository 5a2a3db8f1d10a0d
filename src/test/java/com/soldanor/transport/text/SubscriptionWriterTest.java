package com.soldanor.transport.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.buffer.StringText;
import com.soldanor.buffer.Text;
import com.soldanor.core.buffer.ByteText;
import com.soldanor.output.table.TableInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SubscriptionWriterTest {

    static final TableInfo TABLE = new TableInfo(new ByteText(1), null, new ByteText(2), new boolean[2]);

    @Test
    void updateLineIsSentOnceAndUnsubscribeFollows() {
        SubscriptionWriter w = new SubscriptionWriter();
        w.open(64, 1024);
        w.update(TABLE, new ArrayList<Text>(List.of(new StringText("a"), new StringText("b"))), false);
        w.flush();
        w.flush();
        assertEquals("1,2|a|b\r\n", w.getBuffer().toString());
        w.remove(TABLE);
        w.flush();
        assertEquals("1,2|a|b\r\n1,2,\r\n", w.getBuffer().toString());
        w.close();
        w.close();
    }

    @Test
    void rawFieldsGoInALengthBlock() {
        SubscriptionWriter w = new SubscriptionWriter();
        w.open(64, 1024);
        TableInfo raw = new TableInfo(new ByteText(1), new ByteText(7), new ByteText(2), new boolean[] {false, true});
        w.update(raw, new ArrayList<Text>(List.of(new StringText("a"), new StringText("xy"))), false);
        w.flush();
        assertEquals("1,7,2:10|S1|a|2|xy\r\n", w.getBuffer().toString());
    }
}
