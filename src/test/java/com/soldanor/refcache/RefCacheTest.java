package com.soldanor.refcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RefCacheTest
{
    @Test
    void refCountedMapRemovesItemOnLastRelease()
    {
        RefCountedMap<String, String> map = new RefCountedMap<>();
        assertNull(map.acquire("k", "v1"));
        assertEquals("v1", map.acquire("k", "v2"));
        assertFalse(map.release("k"));
        assertTrue(map.release("k"));
        assertNull(map.acquire("k", "v3"));
    }

    @Test
    void orderedQueueKeepsInsertionOrder()
    {
        OrderedQueue<String> queue = new OrderedQueue<>();
        QueueEntry a = queue.add("a");
        queue.add("b");
        assertEquals("a", queue.poll());
        assertEquals("a", a.remove());
        assertEquals("b", queue.poll());
    }

    @Test
    void indexedStoreUnlinksRemovedNodes()
    {
        IndexedStore<String> store = new IndexedStore<>();
        ListNode a = store.insert("a");
        ListNode b = store.insert("b");
        store.insert("c");
        assertEquals("b", b.acquire(false));
        assertNull(b.acquire(false));
        assertEquals("a", a.acquire(false));
        assertEquals(1, store.size());
        assertEquals("c", store.first(true));
    }
}
