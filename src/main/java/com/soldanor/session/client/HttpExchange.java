package com.soldanor.session.client;

import com.soldanor.buffer.ByteHolder;
import com.soldanor.dispatch.events.EventListener;
import com.soldanor.dispatch.events.Session;
import com.soldanor.dispatch.events.SocketTransport;
import com.soldanor.filehandler.FileRequest;
import com.soldanor.filehandler.StaticFileHandler;
import com.soldanor.init.Logger;
import com.soldanor.request.ClientConnection;
import com.soldanor.request.http.Response;
import com.soldanor.session.client.http.ChunkFormatException;
import com.soldanor.session.client.http.ChunkedBodyDecoder;
import com.soldanor.session.client.http.HttpStatusException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The HTTP exchange of one connection: it reads the requests the session hands it and writes their
 * responses. GET and HEAD are served from the static-content folder; a chunked body is decoded and
 * its text handed to the {@link SessionRequestPath}, whose reply is written back.
 */
public class HttpExchange implements EventListener {

    private static final Logger log = Logger.get(HttpExchange.class.getName());

    /** The most characters a chunked body may decode to; from the start configuration. */
    public static int bodyLimit = 65536;

    private final SocketTransport transport;

    private final Session session;

    /** Bytes read and not yet used: the start of the next request head. */
    private byte[] unread = new byte[0];

    /** The request whose body is being decoded, with its decoder and text. */
    private SessionHandler request;

    private ChunkedBodyDecoder decoder;

    private StringBuilder text;

    /** Set once the output is shut: what is read then is dropped. */
    private boolean closing;

    public HttpExchange(SocketTransport transport, Session session) {
        this.transport = transport;
        this.session = session;
    }

    @Override
    public boolean handleEvent(ByteHolder msg) {
        byte[] data = msg.takeData();
        if (closing)
            return false;
        int pos = 0;
        if (unread.length > 0) {
            data = concat(unread, data);
            unread = new byte[0];
        }
        try {
            while (!closing && pos < data.length) {
                if (decoder != null) {
                    pos = decodeBody(data, pos);
                    continue;
                }
                int end = headEnd(data, pos);
                if (end < 0)
                    break;
                request = null; // a head that cannot be parsed is answered as HTTP/1.1
                request = new SessionHandler(new String(data, pos, end - pos, StandardCharsets.ISO_8859_1), log);
                pos = end + 4;
                respond();
            }
        } catch (HttpStatusException e) {
            log.warn(e.getMessage());
            error(e.status, e.reason, e.close || decoder != null);
        } catch (ChunkFormatException e) {
            log.warn(e.getMessage());
            error(400, "", true);
        } catch (Exception e) {
            log.error("request failed", e);
            error(500, "", true);
        }
        if (!closing && pos < data.length)
            unread = Arrays.copyOfRange(data, pos, data.length);
        return !closing;
    }

    /** Answers a request whose head is read; a chunked body is decoded first. */
    private void respond() throws Exception {
        if (request.isChunked()) {
            StaticFileHandler.logRequest(request, log);
            text = new StringBuilder();
            decoder = new ChunkedBodyDecoder(request, request.getUri().asString());
            decoder.start(text, -1, bodyLimit);
            return;
        }
        String method = request.getMethod().asString();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            StaticFileHandler.logRequest(request, log);
            error(501, "", true);
            return;
        }
        Response response = new Response(method.equals("HEAD"));
        if (StaticFileHandler.isEnabled(session.getContext())) {
            new FileRequest(request, session, response).serve(response);
        } else {
            StaticFileHandler.logRequest(request, log);
            response.prepare(4);
            StaticFileHandler.serveNotFound(request, response, log);
        }
        if (response.isOpen())
            response.complete();
        write(response);
    }

    /** Decodes what has come of the body; a whole body goes to the session request path. */
    private int decodeBody(byte[] data, int pos) throws Exception {
        while (pos < data.length && decoder.isLengthUnknown()) {
            int next = decoder.decode(data, pos, data.length, false);
            if (next == -1)
                return data.length;
            pos = next;
        }
        if (!decoder.isLengthUnknown()) {
            decoder = null;
            Response response = SessionRequestPath.receive(request, text.toString(), session,
                    new ClientConnection(transport.getChannel(), null));
            if (response != null)
                write(response);
        }
        return pos;
    }

    /** Answers with the given status; closing, the output is shut afterwards. */
    private void error(int status, String reason, boolean close) {
        Response response = new Response(false);
        response.prepare(4);
        response.getHeaders().setStatus(request != null ? request.getProtocol() : "HTTP/1.1", status, reason);
        if (close)
            response.getHeaders().setHeader("Connection", "close");
        response.complete();
        decoder = null;
        try {
            write(response);
            if (close) {
                closing = true;
                transport.getChannel().shutdownOutput();
            }
        } catch (IOException e) {
            log.debug("response not sent", e);
        }
    }

    private void write(Response response) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(response.encodeWithHeader());
        try {
            while (bytes.hasRemaining())
                transport.writeDirect(bytes, null);
        } catch (IOException e) {
            closing = true;
            throw e;
        }
    }

    /** The index of the empty line ending a head that starts at pos, or -1. */
    private static int headEnd(byte[] data, int pos) {
        for (int i = pos; i + 3 < data.length; i++)
            if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n')
                return i;
        return -1;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Override
    public void onComplete() {
        closing = true;
    }

    @Override
    public void onIoFailure(IOException ex) {
        closing = true;
    }

    @Override
    public void onFailure(Throwable failure) {
        closing = true;
    }

    @Override
    public boolean isActive() {
        return !closing;
    }
}
