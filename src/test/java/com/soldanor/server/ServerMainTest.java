package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.events.ConnectionManager;
import com.soldanor.dispatch.events.SocketSession;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.session.client.SessionRequestPath;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.sun.net.httpserver.HttpServer;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.http.client.utils.DateUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerMainTest {

    static final java.util.logging.Logger path = java.util.logging.Logger
            .getLogger(SessionRequestPath.class.getName());

    static final List<String> received = new CopyOnWriteArrayList<>();

    static final MBeanServer beans = ManagementFactory.getPlatformMBeanServer();

    static int port;

    static HttpServer licence;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        // the licence server refuses, as its stand-in does
        licence = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        licence.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, 7);
            exchange.getResponseBody().write("refused".getBytes());
            exchange.close();
        });
        licence.start();
        File conf = new File(dir, "server.xml");
        Files.writeString(conf.toPath(), "<server><max_connections>5</max_connections><static_folder>www</static_folder>"
                + "<licence_server>http://127.0.0.1:" + licence.getAddress().getPort() + "/</licence_server>"
                + "<body_limit>10</body_limit><endpoint name=\"main\" port=\"0\" address=\"127.0.0.1\"/></server>");
        new File(dir, "www/sub").mkdirs();
        Files.writeString(new File(dir, "www/hello.txt").toPath(), "hello");
        Files.writeString(new File(dir, "www/sub/page.html").toPath(), "<p>page</p>");
        Files.writeString(new File(dir, "secret.txt").toPath(), "secret");
        path.addHandler(new Handler() {
            public void publish(LogRecord record) {
                received.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        ServerMain.main(new String[] { conf.getPath() });
        port = (Integer) beans.getAttribute(new ObjectName("com.soldanor:type=ServerSocket,name=\"main\""), "LocalPort");
    }

    @AfterAll
    static void stop() {
        licence.stop(0);
        ConnectionManager.maxConnections = 0;
        SocketSession.listeners = null;
        try {
            ServiceBase.shutdown();
        } catch (ServiceException e) {
            // a service another test refused; the state is cleared all the same
        }
    }

    /**
     * Sends the parts with a pause between them and reads the answer until the connection ends; when
     * {@code end}, the client ends its side first.
     */
    static String send(boolean end, String... parts) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(5000);
            for (String part : parts) {
                socket.getOutputStream().write(part.getBytes(StandardCharsets.ISO_8859_1));
                Thread.sleep(100);
            }
            if (end)
                socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    static String get(String line) throws Exception {
        return send(true, line + " HTTP/1.1\r\nHost: a\r\n\r\n");
    }

    static String post(String more, String body) throws Exception {
        return send(false, "POST /in HTTP/1.1\r\nTransfer-Encoding: chunked\r\n" + more + "\r\n" + body);
    }

    @Test
    void startsTheEndpointsOfItsConfigurationServingItsStaticFolder() throws Exception {
        ObjectName endpoint = new ObjectName("com.soldanor:type=ServerSocket,name=\"main\"");
        assertEquals("127.0.0.1", beans.getAttribute(endpoint, "LocalInterface"));
        assertTrue((Integer) beans.getAttribute(new ObjectName("com.soldanor:type=Load"), "TotalJVMThreads") > 0);
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hello.txt").openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals("text/plain", get.getContentType());
        assertEquals("hello", new String(get.getInputStream().readAllBytes()));
        get.disconnect();
    }

    @Test
    void chunkedBodyIsASessionRequestAnsweredWithItsCode() throws Exception {
        String head = "POST /in HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n";
        String reply = send(true, head + "6\r\nabc", "def\r\n4\r\nghij\r\n0\r\n\r\n" + head + "2\r\n=9\r\n0\r\n\r\n");
        assertTrue(reply.matches("(?s)HTTP/1.1 400 .*\r\n\r\n17 \r\nHTTP/1.1 400 .*\r\n\r\n20 9\r\n"), reply);
        assertTrue(received.contains("session request /in: abcdefghij"));
        assertTrue(received.stream().anyMatch(m -> m.startsWith("session request refused with code 17")));
    }

    @Test
    void badBodiesAreAnsweredWithTheirStatusAndClosed() throws Exception {
        assertTrue(post("", "b\r\nabcdefghijk\r\n0\r\n\r\n").startsWith("HTTP/1.1 500"));
        assertTrue(post("Content-Encoding: gzip\r\n", "1\r\na\r\n0\r\n\r\n").startsWith("HTTP/1.1 501"));
        assertTrue(post("", "zz\r\na\r\n0\r\n\r\n").startsWith("HTTP/1.1 400"));
        assertTrue(post("", "-2\r\nab\r\n0\r\n\r\n").startsWith("HTTP/1.1 400"));
        assertTrue(send(false, "nonsense\r\n\r\n").startsWith("HTTP/1.1 400"));
    }

    @Test
    void filesAreServedFromTheStaticFolderOnly() throws Exception {
        assertTrue(get("GET /hello.txt").matches("(?s)HTTP/1.1 200 .*Content-Type: text/plain.*\r\n\r\nhello"));
        assertTrue(get("HEAD /hello.txt").matches("(?s)HTTP/1.1 200 .*Content-Length: 5\r\n\r\n"));
        assertTrue(get("GET /sub/page.html").contains("Content-Type: text/html"));
        assertTrue(get("GET /nope.txt").matches("(?s)HTTP/1.1 404 .*soldanor/1.0.*"));
        assertTrue(get("GET /../secret.txt").startsWith("HTTP/1.1 404"));
        String since = "GET /hello.txt HTTP/1.1\r\nIf-Modified-Since: ";
        assertTrue(send(true, since + "Sun, 06 Nov 1994 08:49:37 GMT\r\n\r\n").startsWith("HTTP/1.1 200"));
        String later = DateUtils.formatDate(new Date(System.currentTimeMillis() + 60000));
        assertEquals("HTTP/1.1 304 ", send(true, since + later + "\r\n\r\n").split("\r\n")[0]);
    }
}
