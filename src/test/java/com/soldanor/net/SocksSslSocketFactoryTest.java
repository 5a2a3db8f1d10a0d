package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.jupiter.api.Test;

class SocksSslSocketFactoryTest {

    @Test
    void leavesHostNameResolutionToSocksProxy() throws Exception {
        try (ServerSocket fakeSocks = new ServerSocket(0)) {
            CompletableFuture<String> requestedHost = CompletableFuture.supplyAsync(() -> {
                try (Socket s = fakeSocks.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    in.readByte();                      // version
                    in.skipBytes(in.readUnsignedByte()); // methods
                    out.write(new byte[] {5, 0});
                    out.flush();
                    in.skipBytes(3);                    // version, command, reserved
                    int addrType = in.readUnsignedByte();
                    if (addrType != 3) return "resolved:" + addrType;
                    byte[] name = new byte[in.readUnsignedByte()];
                    in.readFully(name);
                    return new String(name, StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    return e.toString();
                }
            });
            SocksSslSocketFactory factory = new SocksSslSocketFactory(SSLContext.getDefault());
            HttpContext context = new BasicHttpContext();
            // the attribute key comes from an emptied string table, so it is ""
            context.setAttribute("", new InetSocketAddress("127.0.0.1", fakeSocks.getLocalPort()));
            Socket socket = factory.createSocket(context);
            try {
                factory.connectSocket(2000, socket, new HttpHost("unresolvable.invalid", 443),
                        new InetSocketAddress(443), null, context);
            } catch (Exception expected) {
                // the fake proxy closes the connection after reading the request
            } finally {
                socket.close();
            }
            assertEquals("unresolvable.invalid", requestedHost.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void connectsDirectlyToTheResolvedAddressWithoutProxy() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Integer> firstByte = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    return s.getInputStream().read();
                } catch (IOException e) {
                    return -1;
                }
            });
            SocksSslSocketFactory factory = new SocksSslSocketFactory(SSLContext.getDefault());
            HttpContext context = new BasicHttpContext();
            try (Socket socket = factory.createSocket(context)) {
                factory.connectSocket(2000, socket, new HttpHost("localhost", server.getLocalPort()),
                        new InetSocketAddress(server.getInetAddress(), server.getLocalPort()), null, context);
            } catch (IOException expected) {
                // the plain server ends the TLS handshake
            }
            assertEquals(0x16, firstByte.get(5, TimeUnit.SECONDS)); // a TLS handshake record
        }
    }
}
