package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.sun.net.httpserver.HttpServer;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerMainTest {

    static final java.util.logging.Logger sessions = java.util.logging.Logger
            .getLogger("com.soldanor.dispatch.events.SocketSession");

    @Test
    void startsTheEndpointsOfItsConfigurationWithTheirBeans(@TempDir File dir) throws Exception {
        // the licence server refuses, as its stand-in does
        HttpServer licence = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        licence.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        licence.start();
        File conf = new File(dir, "server.xml");
        Files.writeString(conf.toPath(), "<server><max_connections>5</max_connections><licence_server>http://127.0.0.1:"
                + licence.getAddress().getPort() + "/</licence_server>"
                + "<endpoint name=\"main\" port=\"0\" address=\"127.0.0.1\"/></server>");
        List<String> read = new java.util.concurrent.CopyOnWriteArrayList<>();
        sessions.addHandler(new Handler() {
            public void publish(LogRecord record) {
                read.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        ServerMain.main(new String[] { conf.getPath() });

        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        ObjectName endpoint = new ObjectName("com.soldanor:type=ServerSocket,name=\"main\"");
        assertEquals("127.0.0.1", beans.getAttribute(endpoint, "LocalInterface"));
        assertTrue((Integer) beans.getAttribute(new ObjectName("com.soldanor:type=Load"), "TotalJVMThreads") > 0);
        try (Socket socket = new Socket("127.0.0.1", (Integer) beans.getAttribute(endpoint, "LocalPort"))) {
            socket.getOutputStream().write("hello".getBytes());
            for (int i = 0; i < 50 && read.stream().noneMatch(m -> m.endsWith("]: hello")); i++)
                Thread.sleep(100);
        }
        assertTrue(read.stream().anyMatch(m -> m.endsWith("]: hello")));
        com.soldanor.dispatch.events.ConnectionManager.maxConnections = 0;
        licence.stop(0);
    }
}
