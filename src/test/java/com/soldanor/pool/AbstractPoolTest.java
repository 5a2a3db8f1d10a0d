package com.soldanor.pool;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractPoolTest {

    @Test
    void defaultPoolPollsByPriority() {
        AbstractPool<String> pool = AbstractPool.create(true);
        assertTrue(pool.offer("mid", 50));
        assertTrue(pool.offer("low", 10));
        assertTrue(pool.offer("high", 90));
        assertEquals(3, pool.size());
        assertEquals("high", pool.pollHigh());
        assertEquals("low", pool.pollLow());
        assertNull(pool.pollNear(60));
        assertEquals("mid", pool.pollNear(40));
        assertEquals(0, pool.size());
        assertEquals(3, pool.getStats().removed.get());
    }

    @Test
    void indexedPoolRejectsBelowFirstBucketAndPollsByPriority() {
        IndexedPool<String> pool = new IndexedPool<String>(true);
        assertFalse(pool.offer("tiny", 1));
        assertTrue(pool.offer("small", 100));
        assertTrue(pool.offer("big", 5000));
        assertEquals("big", pool.pollHigh());
        assertEquals("small", pool.pollLow());
        assertNull(pool.pollLow());
        assertEquals(1, pool.getStats().rejected.get());
    }

    @Test
    void indexedPoolFilesAPriorityInTheBucketAtOrBelowIt() {
        IndexedPool<String> pool = new IndexedPool<String>(false);
        assertTrue(pool.offer("between", 100));
        assertTrue(pool.offer("bound", 112));
        assertTrue(pool.offer("top", Integer.MAX_VALUE));
        assertEquals("top", pool.pollHigh());
        assertEquals("bound", pool.pollHigh());
        assertEquals("between", pool.pollHigh());
    }
}
