package com.soldanor.n.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.dispatch.events.ReadBuffer;
import com.soldanor.util.AsciiString;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TunnelResponseReaderTest {

    private ServerSocketChannel server;
    private SocketChannel peer;
    private SocketChannel client;

    @BeforeEach
    void connect() throws IOException {
        server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        client = SocketChannel.open(server.getLocalAddress());
        peer = server.accept();
    }

    @AfterEach
    void close() throws IOException {
        client.close();
        peer.close();
        server.close();
    }

    private TunnelResponseReader send(byte[] data) throws IOException {
        peer.write(ByteBuffer.wrap(data));
        return new TunnelResponseReader(client, null);
    }

    /** A binary header: 12 signature bytes (the first one '\r'), version/command, family, payload size. */
    private static byte[] header(int versionCommand, int family, int... payload) {
        byte[] out = new byte[16 + payload.length];
        out[0] = '\r';
        out[12] = (byte) versionCommand;
        out[13] = (byte) family;
        out[14] = (byte) (payload.length >> 8);
        out[15] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++)
            out[16 + i] = (byte) payload[i];
        return out;
    }

    @Test
    void readsTheSourceOfAnIpv4HeaderAndHandsOverTheFollowingBytes() throws Exception {
        byte[] head = header(0x21, 0x11, 192, 168, 0, 1, 10, 0, 0, 1, 0xDC, 0x04, 0x01, 0xBB);
        byte[] data = new byte[head.length + 2];
        System.arraycopy(head, 0, data, 0, head.length);
        data[head.length] = 'h';
        data[head.length + 1] = 'i';
        TunnelResponseReader reader = send(data);

        InetSocketAddress source = reader.readResponse(5000);

        assertEquals(InetAddress.getByName("192.168.0.1"), source.getAddress());
        assertEquals(56324, source.getPort());
        ReadBuffer rest = reader.takeBuffer();
        assertEquals("hi", StandardCharsets.US_ASCII.decode(rest.byteBuffer()).toString());
    }

    @Test
    void localHeaderCarriesNoEndpoint() throws Exception {
        TunnelResponseReader reader = send(header(0x20, 0x00, 1, 2, 3));

        assertNull(reader.readResponse(5000));
        assertNull(reader.takeBuffer());
    }

    @Test
    void rejectsAnUnknownVersion() throws Exception {
        TunnelResponseReader reader = send(header(0x11, 0x11, new int[12]));

        assertThrows(ProtocolException.class, () -> reader.readResponse(5000));
    }

    @Test
    void rejectsAnIpv4HeaderTooShortForTheAddresses() throws Exception {
        TunnelResponseReader reader = send(header(0x21, 0x11, 1, 2, 3, 4));

        assertThrows(ProtocolException.class, () -> reader.readResponse(5000));
    }

    @Test
    void rejectsALineNotEndedByCrLf() throws Exception {
        TunnelResponseReader reader =
                send("PROXY TCP4 192.168.0.1 10.0.0.1 56324 443\n".getBytes(StandardCharsets.US_ASCII));

        assertThrows(ProtocolException.class, () -> reader.readResponse(5000));
    }

    @Test
    void rejectsATooLongLine() throws Exception {
        byte[] line = new byte[200];
        java.util.Arrays.fill(line, (byte) 'x');
        TunnelResponseReader reader = send(line);

        assertThrows(ProtocolException.class, () -> reader.readResponse(5000));
    }

    @Test
    void acceptsPortsUpTo65535() throws Exception {
        // v1 lines are refused before their ports (hidden keyword), so the port rule is called directly
        Method parsePort = TunnelResponseReader.class.getDeclaredMethod("parsePort", AsciiString.class);
        parsePort.setAccessible(true);
        TunnelResponseReader reader = send(new byte[0]);

        assertEquals(65535, parsePort.invoke(reader, AsciiString.of("65535")));
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> parsePort.invoke(reader, AsciiString.of("65536")));
        assertInstanceOf(ProtocolException.class, e.getCause());
    }

    @Test
    void endsTheWaitAfterTheTimeout() throws Exception {
        TunnelResponseReader reader = send(new byte[0]);

        assertThrows(IOException.class, () -> reader.readResponse(200));
    }
}
