package com.soldanor.dispatch2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The licence poll against a licence server that refuses every request, or none at all. */
class PollingSessionTest {
    private static final Logger log = Logger.get("test");
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @BeforeEach
    void startRefusingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "403 licence refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private static PollingSession poll(int port) {
        return new PollingSession("host", "127.0.0.1", "17", new ClientConfig("http://127.0.0.1:" + port + "/"));
    }

    @Test
    void firstCheckIsRefused() {
        BindState state = new BindState();
        assertThrows(SessionException.class, () -> poll(server.getAddress().getPort()).connect("client", "edition", 0, log, state));
        assertEquals(1, requests.size());
        assertTrue(state.getEntries().isEmpty());
    }

    @Test
    void laterPollIsRefusedByDigestWhenTheReplyHasNoExpiry() {
        BindState state = new BindState();
        assertThrows(SessionException.class, () -> poll(server.getAddress().getPort()).connect("client", "edition", 1, log, state));
        assertTrue(state.getEntries().isEmpty());
    }

    @Test
    void streamingStartSendsItsRequestAndEndsThePolls() throws Exception {
        PollingSession poll = poll(server.getAddress().getPort());
        poll.startStreaming(log);
        poll.connect("client", "edition", 0, log, new BindState());
        assertEquals(1, requests.size());
    }

    @Test
    void unreachableServerIsRefusedOnceTheGraceTimeIsOver() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        PollingSession poll = poll(port);
        FutureTask<Void> check = new FutureTask<>(() -> {
            poll.connect("client", "edition", 1, log, new BindState());
            return null;
        });
        Thread polling = new Thread(check);
        polling.start();
        while (polling.isAlive()) {
            polling.interrupt(); // cuts short the 30 s waits between attempts
            Thread.sleep(1);
        }
        ExecutionException failure = assertThrows(ExecutionException.class, check::get);
        assertInstanceOf(SessionException.class, failure.getCause());
    }
}
