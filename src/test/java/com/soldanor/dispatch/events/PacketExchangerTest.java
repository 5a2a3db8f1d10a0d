package com.soldanor.dispatch.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

class PacketExchangerTest {

    private ServerSocketChannel server;
    private SocketChannel local;
    private SocketChannel peer;
    private SocketTransport transport;
    private PacketExchanger exchanger;

    @BeforeEach
    void connect() throws IOException {
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        local = SocketChannel.open(server.getLocalAddress());
        peer = server.accept();
        transport = new SocketTransport(local, null);
        exchanger = new PacketExchanger(transport, () -> false);
    }

    @AfterEach
    void disconnect() throws IOException {
        peer.close();
        local.close();
        server.close();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** Reads what the exchanger sent, up to n bytes, after closing the sending side. */
    private String receive(int n) throws IOException {
        local.shutdownOutput();
        ByteBuffer bb = ByteBuffer.allocate(n + 1);
        while (bb.hasRemaining() && peer.read(bb) >= 0) {
        }
        return new String(bb.array(), 0, bb.position(), StandardCharsets.US_ASCII);
    }

    @Test
    void requestInfoReadsAtMostOneSmallBuffer() throws IOException {
        peer.write(ByteBuffer.wrap(new byte[500]));
        assertEquals(100, exchanger.requestInfo(null).buffer.byteBuffer().remaining());
    }

    @Test
    void incomingBytesAreWrittenToTheTransport() throws IOException {
        WriteResult result = exchanger.handleIncomingBytes(bytes("hello!"), 5);
        assertTrue(result.complete);
        assertEquals("hello", receive(5));
    }

    @Test
    void bytesHeldWhileOutputIsBusyAreAllSentInOrder() throws IOException {
        ReadBuffer busy = transport.acquireOutBuffer(4);
        assertNull(exchanger.handleIncomingBytes(bytes("ab"), 2));
        assertNull(exchanger.handleIncomingBytes(bytes("cd"), 2));
        busy.setInUse(false);
        assertTrue(exchanger.handleIncomingBytes(bytes("ef"), 2).complete);
        assertEquals("abcdef", receive(6));
    }

    @Test
    void stagedWriteIsCopiedAfterPendingBytes() throws IOException {
        ReadBuffer busy = transport.acquireOutBuffer(4);
        exchanger.handleIncomingBytes(bytes("xy"), 2);
        busy.setInUse(false);
        ReadBuffer out = exchanger.allocateWriteBuffer(bytes("H:"), 2, bytes("data"), 4);
        exchanger.restorePendingWrite(out);
        assertTrue(exchanger.readFromBuffer(out, null).complete);
        assertEquals("xyH:data", receive(8));
    }
}
