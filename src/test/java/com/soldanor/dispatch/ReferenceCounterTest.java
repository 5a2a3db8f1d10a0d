package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ReferenceCounterTest {

    static class Key implements ItemKey {
        final String name;
        final boolean flag;
        final List<AbstractSubscription> got = new ArrayList<>();
        Key(String name, boolean flag) { this.name = name; this.flag = flag; }
        public String getName() { return name; }
        public boolean getFlag() { return flag; }
        public void dispatchTo(AbstractSubscription s) { got.add(s); }
    }

    @Test
    void countsKeysAndDropsThemAtZero() {
        ReferenceCounter rc = new ReferenceCounter(1);
        Key a = new Key("a", true), b = new Key("b", false);
        rc.increment(a);
        rc.increment(a);
        rc.increment(b);
        assertEquals(2, rc.countMatching(true));
        assertEquals(List.of("b"), rc.namesOf(false));
        assertTrue(rc.decrement(b));
        assertFalse(rc.decrement(b));
        assertTrue(rc.decrement(a));
        assertEquals(1, rc.countMatching(true));
        assertTrue(rc.decrement(a));
        assertTrue(rc.isEmpty());
    }

    @Test
    void dispatchesToEveryKey() {
        ReferenceCounter rc = new ReferenceCounter(16);
        Key a = new Key("a", true), b = new Key("b", true);
        rc.increment(a);
        rc.increment(b);
        rc.increment(b);
        AbstractSubscription s = new AbstractSubscription() {
            public long getSequence() { return 7; }
        };
        assertEquals(2, rc.dispatch(s));
        assertEquals(List.of(s), a.got);
        assertEquals(List.of(s), b.got);
    }
}
