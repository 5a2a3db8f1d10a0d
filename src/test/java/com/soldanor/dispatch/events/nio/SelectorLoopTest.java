package com.soldanor.dispatch.events.nio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.events.CloseCause;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

import org.junit.jupiter.api.Test;

class SelectorLoopTest {

    /** A connection over the source end of a pipe. */
    static class PipeConnection implements Connection {
        final Pipe.SourceChannel channel;
        final boolean canRegister;
        boolean closed;
        CloseCause cause;

        PipeConnection(Pipe pipe, boolean canRegister) throws IOException {
            this.channel = pipe.source();
            this.canRegister = canRegister;
            channel.configureBlocking(false);
        }

        public Socket getSocket() { return null; }
        public String getInfo() { return "pipe"; }
        public boolean isTimedOut(long now) { return false; }
        public boolean isClosed() { return closed; }
        public boolean hasCloseCause() { return cause != null; }
        public void setCloseCause(CloseCause cause) { this.cause = cause; }
        public void close(Throwable error, boolean slow) { closed = true; }
        public boolean isRegistered() { return channel.isRegistered(); }
        public void setKey(SelectionKey key) { }

        public boolean register(Selector selector, int ops) throws ClosedChannelException {
            if (!canRegister)
                return false;
            channel.register(selector, ops, this);
            return true;
        }
    }

    @Test
    void selectOnceReportsTheReadyKeys() throws IOException {
        SelectorLoop loop = new SelectorLoop("test", new SelectHandler(), true, true);
        Pipe pipe = Pipe.open();
        PipeConnection conn = new PipeConnection(pipe, true);
        conn.register(loop.getSelector(), SelectionKey.OP_READ);
        pipe.sink().write(ByteBuffer.wrap(new byte[] {1}));

        assertEquals(1, loop.selectOnce(null, null, (elapsed, now, source) -> { }));
    }

    @Test
    void rebuildMovesConnectionsToANewSelectorAndClosesTheOnesThatCannotMove() throws IOException {
        SelectHandler handler = new SelectHandler();
        SelectorLoop loop = new SelectorLoop("test", handler, false, false);
        Selector old = loop.getSelector();
        PipeConnection moving = new PipeConnection(Pipe.open(), true);
        PipeConnection stuck = new PipeConnection(Pipe.open(), false);
        moving.register(old, SelectionKey.OP_READ);
        stuck.channel.register(old, SelectionKey.OP_READ, stuck);
        Pipe.SourceChannel bare = Pipe.open().source();
        bare.configureBlocking(false);
        bare.register(old, SelectionKey.OP_READ);
        StringBuilder closed = new StringBuilder();

        loop.rebuildSelector(closed::append);

        assertNotSame(old, loop.getSelector());
        assertFalse(old.isOpen());
        assertEquals(1, loop.getSelector().keys().size());
        assertTrue(moving.channel.keyFor(loop.getSelector()).isValid());
        assertTrue(stuck.closed && stuck.hasCloseCause());
        assertFalse(moving.closed);
        assertEquals("pipe", closed.toString());
        assertEquals(1, handler.handled);
    }

    @Test
    void detachTellsWhetherTheConnectionWasQueuedForClosing() throws IOException {
        SelectorLoop loop = new SelectorLoop("test", null, false, true);
        PipeConnection conn = new PipeConnection(Pipe.open(), true);
        loop.unregister(conn);

        assertTrue(loop.detach(conn));
        assertFalse(loop.detach(conn));
    }
}
