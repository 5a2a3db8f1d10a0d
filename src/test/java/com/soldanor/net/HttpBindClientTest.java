package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.soldanor.init.ClientConfig;
import com.soldanor.init.Logger;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpHost;
import org.junit.jupiter.api.Test;

class HttpBindClientTest {
    private static final Logger log = Logger.get("test");

    @Test
    void returnsTheBodyOfARefusalThroughTheProxy() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            seen.set(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        ProxyConfig config = new ProxyConfig();
        config.setHost(new HttpHost("127.0.0.1", proxy.getAddress().getPort()));
        SessionRegistry.setProxyConfig(config);
        try {
            assertEquals("refused", new HttpBindClient().request("hello", 5, log,
                    new ClientConfig("http://127.0.0.1:9/licence"), true, true));
            assertEquals("http://127.0.0.1:9/licence hello", seen.get());
        } finally {
            SessionRegistry.setProxyConfig(null);
            proxy.stop(0);
        }
    }

    @Test
    void returnsNullWhenTheServerIsNotReached() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertNull(new HttpBindClient().request("hello", 5, log,
                new ClientConfig("http://127.0.0.1:" + port + "/"), false, false));
    }
}
