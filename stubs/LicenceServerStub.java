// Stand-in for the licence server, which cannot be had: it answers every request
// with 403 and a refusal body, and prints each request body it receives. It grants
// nothing. Start it from the project root with:
//   java stubs/LicenceServerStub.java <port>
// It listens on 127.0.0.1 only; the start configuration names http://127.0.0.1:<port>/.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServerStub {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " body: " + body);
            byte[] reply = "403 licence refused: this is the stand-in, it grants no licence\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("Licence server stand-in on 127.0.0.1:" + port + ", refusing every request");
    }
}
