package com.soldanor.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.metadata.DataItemName;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;
import org.junit.jupiter.api.Test;

class ItemSubscriptionTest {

    static ItemSubscription table(String[] fields, String... items) throws Exception {
        int[] sizes = new int[items.length];
        return new ItemSubscription(1, "", AsciiString.of("COMMAND"), null, fields, AsciiString.of("da"), items,
                sizes, new long[items.length], null, DataItemName.ofName("da"));
    }

    @Test
    void tableWithoutItemsHasNoFieldsAndNoKeyPosition() throws Exception {
        ItemSubscription s = table(new String[] {"a"});
        assertArrayEquals(new String[0], s.getFieldNames());
        assertFalse(s.hasKeyPosition());
    }

    @Test
    void itemCountCountsFromTheFirstItem() throws Exception {
        ItemSubscription s = table(new String[] {"a"}, "i1", "i2", "i3");
        s.setFirstItemIndex(2);
        s.setItemCount(1);
        assertEquals(1, s.getItemCount());
        assertEquals(1, s.createItemStats().length);
    }

    @Test
    void internedNamesAreShared() throws Exception {
        ItemSubscription a = table(new String[] {new String("f")}, "i");
        ItemSubscription b = table(new String[] {new String("f")}, "i");
        a.internNames();
        b.internNames();
        assertSame(a.getFieldNames()[0], b.getFieldNames()[0]);
        a.releaseNames();
    }

    @Test
    void unknownModeIsRefused() {
        assertThrows(RequestException.class, () -> new ItemSubscription(1, "", AsciiString.of("x"),
                AsciiString.of("da"), null, null, DataItemName.ofName("da")));
    }
}
