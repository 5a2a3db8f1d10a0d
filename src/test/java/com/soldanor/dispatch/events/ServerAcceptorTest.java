package com.soldanor.dispatch.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.Logger;
import com.soldanor.monitor.EventsRegistry;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerAcceptorTest {

    static final Logger log = Logger.get("test");

    static final java.util.logging.Logger sessions = java.util.logging.Logger
            .getLogger(SocketSession.class.getName());

    /** What the sessions log of the bytes they read. */
    static final List<String> read = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            read.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void listen() {
        read.clear();
        sessions.addHandler(handler);
    }

    @AfterEach
    void stop() {
        sessions.removeHandler(handler);
        ConnectionManager.maxConnections = 0;
    }

    /** Starts an endpoint on a free port and returns the port. */
    static int start(EndpointConfig config) throws Exception {
        ServerAcceptor acceptor = new ServerAcceptor(config, log);
        Semaphore started = new Semaphore(0);
        Semaphore accepting = new Semaphore(1);
        acceptor.start(started, accepting, log);
        started.acquire();
        return EventsRegistry.getServerSocketMBean(config.name).getLocalPort();
    }

    static boolean logged(String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (read.stream().anyMatch(m -> m.contains(text)))
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    void tunneledConnectionIsReadAsFromTheAddressOfItsHeader() throws Exception {
        EndpointConfig config = new EndpointConfig("tunneled", 0, null);
        config.tunneled = true;
        int port = start(config);
        ByteBuffer header = ByteBuffer.allocate(28);
        header.put(new byte[] { '\r', '\n', '\r', '\n', 0, '\r', '\n', 'Q', 'U', 'I', 'T', '\n', 0x21, 0x11 });
        header.putShort((short) 12).put(new byte[] { (byte) 203, 0, 113, 7, 127, 0, 0, 1 });
        header.putShort((short) 40000).putShort((short) port);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(header.array());
            socket.getOutputStream().write("after".getBytes(StandardCharsets.US_ASCII));
            assertTrue(logged("203.0.113.7:40000]: after"));
        }
        try (Socket socket = new Socket("127.0.0.1", port)) {
            header.put(12, (byte) 0x51); // not version 2
            socket.getOutputStream().write(header.array());
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    void secureConnectionIsReadAfterItsHandshake(@TempDir File dir) throws Exception {
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        int port = start(new EndpointConfig("secure", 0,
                new EndpointConfig.SecureSettings(store.getPath(), "PKCS12", "changeit".toCharArray())));

        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            socket.getOutputStream().write("secret".getBytes(StandardCharsets.US_ASCII));
            assertTrue(logged("]: secret"));
        }
        // a client that never starts the handshake is closed when its time is up
        EndpointConfig slow = new EndpointConfig("slow", 0, new EndpointConfig.SecureSettings(store.getPath(),
                "PKCS12", "changeit".toCharArray()));
        slow.handshakeTimeout = 200;
        try (Socket socket = new Socket("127.0.0.1", start(slow))) {
            socket.setSoTimeout(5000);
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    void connectionsBeyondTheLimitAreClosedAtOnce() throws Exception {
        ConnectionManager.maxConnections = 1;
        int port = start(new EndpointConfig("limited", 0, null));
        try (Socket first = new Socket("127.0.0.1", port)) {
            first.getOutputStream().write('1');
            assertTrue(logged("]: 1"));
            try (Socket second = new Socket("127.0.0.1", port)) {
                assertEquals(-1, second.getInputStream().read());
            }
        }
        assertTrue(logged("connection closed"));
        try (Socket third = new Socket("127.0.0.1", port)) {
            third.getOutputStream().write('3');
            assertTrue(logged("]: 3"));
        }
    }

    @Test
    void aPortInUseFailsTheEndpoint() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            assertThrows(IOException.class,
                    () -> new ServerAcceptor(new EndpointConfig("taken", taken.getLocalPort(), null), log));
        }
    }
}
