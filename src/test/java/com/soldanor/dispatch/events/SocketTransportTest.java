package com.soldanor.dispatch.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.events.nio.TransferListener;
import com.soldanor.dispatch.events.tls.ReadResult;
import com.soldanor.dispatch.events.tls.WriteResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SocketTransportTest {

    private ServerSocketChannel server;
    private SocketChannel local;
    private SocketChannel peer;

    @BeforeEach
    void connect() throws IOException {
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        local = SocketChannel.open(server.getLocalAddress());
        peer = server.accept();
    }

    @AfterEach
    void disconnect() throws IOException {
        peer.close();
        local.close();
        server.close();
    }

    private static String text(ByteBuffer bb) {
        byte[] b = new byte[bb.remaining()];
        bb.get(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    private void send(String s) throws IOException {
        peer.write(ByteBuffer.wrap(s.getBytes(StandardCharsets.US_ASCII)));
    }

    private static final class Counter implements TransferListener {
        int transferred;
        int writing;
        public void onWriting(int bytes) { writing += bytes; }
        public void onTransferred(int bytes) { transferred += bytes; }
        public void onBufferedRead() { }
    }

    @Test
    void exchangeReadsFromChannel() throws IOException {
        SocketTransport transport = new SocketTransport(local, null);
        Counter counter = new Counter();
        send("hello");
        ReadResult result = transport.exchange(counter, 64);
        assertEquals("hello", text(result.buffer.byteBuffer()));
        assertEquals(5, counter.transferred);
    }

    @Test
    void writeDirectSendsToChannel() throws IOException {
        SocketTransport transport = new SocketTransport(local, null);
        Counter counter = new Counter();
        WriteResult result = transport.writeDirect(ByteBuffer.wrap("ping".getBytes(StandardCharsets.US_ASCII)), counter);
        assertTrue(result.complete);
        assertEquals(4, counter.writing);
        assertEquals(4, counter.transferred);
        ByteBuffer in = ByteBuffer.allocate(16);
        peer.read(in);
        in.flip();
        assertEquals("ping", text(in));
    }

    @Test
    void writePutsBytesBeforeBufferedOnes() throws IOException {
        SocketTransport transport = new SocketTransport(local, null);
        send("cd");
        transport.writeBuffer(clearBuffer(), false, null);
        assertEquals(2, transport.bufferedBytes());
        transport.write("ab".getBytes(StandardCharsets.US_ASCII));
        assertEquals("abcd", text(transport.takeInBuffer(null).byteBuffer()));
    }

    private static ReadBuffer clearBuffer() {
        ReadBuffer buf = ReadBuffer.allocate(16, 0);
        buf.byteBuffer().clear();
        return buf;
    }

    @Test
    void overflowingBufferClosesUnlessAdding() throws IOException {
        ReadBuffer held = ReadBuffer.allocate(4, 0);
        held.byteBuffer().clear();
        held.byteBuffer().put("xy".getBytes(StandardCharsets.US_ASCII)).flip();
        SocketTransport transport = new SocketTransport(local, held);
        send("1234");
        transport.writeBuffer(clearBuffer(), false, null);
        assertTrue(transport.isClosing());
        assertEquals(2, transport.bufferedBytes());

        ReadBuffer held2 = ReadBuffer.allocate(4, 0);
        held2.byteBuffer().clear();
        held2.byteBuffer().put("xy".getBytes(StandardCharsets.US_ASCII)).flip();
        SocketTransport adding = new SocketTransport(local, held2);
        send("1234");
        adding.writeBuffer(clearBuffer(), true, null);
        assertFalse(adding.isClosing());
        assertEquals("xy1234", text(adding.takeInBuffer(null).byteBuffer()));
    }

    @Test
    void onlyASlowCloseSwitchesToBlocking() throws IOException {
        local.configureBlocking(false);
        new SocketTransport(local, null).close(false, null);
        assertFalse(local.isBlocking());
        peer.configureBlocking(false);
        new SocketTransport(peer, null).close(true, null);
        assertTrue(peer.isBlocking());
    }

    @Test
    void readAfterPeerCloseFailsThenReportsClosed() throws IOException {
        SocketTransport transport = new SocketTransport(local, null);
        peer.close();
        assertThrows(IOException.class, () -> transport.exchange(null, 16));
        assertTrue(transport.isClosing());
        assertThrows(ConnectionClosedException.class, () -> transport.exchange(null, 16));
    }
}
