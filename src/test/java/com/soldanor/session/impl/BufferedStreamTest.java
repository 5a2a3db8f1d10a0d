package com.soldanor.session.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.soldanor.core.buffer.ByteText;
import com.soldanor.core.buffer.ChunkBuffer;
import com.soldanor.dispatch.events.BlockCallback;
import com.soldanor.dispatch.events.CloseSignal;
import com.soldanor.dispatch.events.Request;
import com.soldanor.dispatch.events.Session;
import com.soldanor.dispatch.events.StreamEvent;
import org.junit.jupiter.api.Test;

class BufferedStreamTest {

    static class FakeSession implements Session, Session.Reader {
        int paused;
        public Request getRequest() { return null; }
        public boolean enqueueRequest(BlockCallback c, CloseSignal s) { return true; }
        public boolean enqueueEvent(StreamEvent e, CloseSignal s) { return true; }
        public void flush() { }
        public Reader getReader() { return this; }
        public com.soldanor.dispatch.events.Options getContext() { return null; }
        public void pause() { paused++; }
        public void resume() { paused--; }
        public void drain() { }
    }

    static class Stream extends BufferedStream {
        ChunkBuffer buffer;
        Stream(Session s) { super(s, true, 64); }
        public boolean isEmpty() { return buffer == null || buffer.length() == 0; }
        protected ChunkBuffer getBuffer() { return buffer; }
        protected void setBuffer(ChunkBuffer b) { buffer = b; }
        public long getAvailable() { return capacity - (buffer == null ? 0 : buffer.length()); }
        public boolean trySend(boolean p, BlockCallback c, CloseSignal s) { return false; }
        public long reserveCapacity(long size) { return size; }
        public long releaseCapacity(long size) { return size; }
        public boolean hasPending() { return false; }
    }

    @Test
    void writesAreBufferedAndCounted() {
        Stream s = new Stream(new FakeSession());
        s.writeString("abc");
        s.writeValue(new ByteText("de"));
        ChunkBuffer other = new ChunkBuffer(8, true);
        other.appendString("fgh");
        s.writeBuffer(other);
        assertEquals("abcdefgh", s.buffer.toString());
        assertEquals(8, s.getTotalBytes());
        assertEquals(8, s.getCommitted());
        assertEquals(56, s.getAvailable());
        s.reset();
        assertNull(s.buffer);
    }

    @Test
    void readingIsSteeredThroughTheSessionReader() {
        FakeSession session = new FakeSession();
        Stream s = new Stream(session);
        s.pauseReading();
        assertEquals(1, session.paused);
        s.resumeReading();
        assertEquals(0, session.paused);
    }
}
