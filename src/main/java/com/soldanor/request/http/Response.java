package com.soldanor.request.http;

import com.soldanor.request.BaseMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP response built in memory: its head is kept until {@link #complete()}, which sets the
 * Content-Length from the body written; the answer to a HEAD request has no body.
 */
public class Response extends BaseMessage {

    private final boolean head;

    private final long timestamp = System.currentTimeMillis();

    private Headers headers = new Headers(8);

    private boolean open;

    private Charset charset = StandardCharsets.ISO_8859_1;

    private PrintWriter writer;

    private int writtenStatus;

    /** @param head whether it answers a HEAD request */
    public Response(boolean head) {
        this.head = head;
    }

    /** Opens the response, with room for the given number of header fields. */
    public void prepare(int fields) {
        headers = new Headers(fields);
        open = true;
    }

    public Headers getHeaders() {
        return headers;
    }

    /** Makes room for a body of the given length; the Content-Length comes from the body written. */
    public void setContentLength(int length) {
        ensureCapacity(length);
    }

    /** Sets the content type with the given charset, which the writer also uses; an empty type sets none. */
    public void setContentType(String type, Charset charset) {
        this.charset = charset;
        if (!type.isEmpty())
            headers.setContentType(type + "; charset=" + charset.name());
    }

    public PrintWriter getWriter() {
        if (writer == null)
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), charset));
        return writer;
    }

    /** Records the status written for the request; true when it differs from the one recorded before. */
    public boolean writeStatus(int status) throws IOException {
        boolean changed = status != writtenStatus;
        writtenStatus = status;
        return changed;
    }

    /** Ends the body and sets the Content-Length from it. */
    public void complete() {
        if (writer != null)
            writer.flush();
        headers.setHeader("Content-Length", String.valueOf(getOutputStream().size()));
        open = false;
    }

    @Override
    public void reset() {
        super.reset();
        headers = new Headers(8);
        writer = null;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean hasTrailer() {
        return false;
    }

    @Override
    public void clear() {
        reset();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /** The head, then the body unless it answers a HEAD request. */
    @Override
    public byte[] encodeWithHeader() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.writeBytes(headers.encode());
        if (!head)
            bytes.writeBytes(getOutputStream().toByteArray());
        return bytes.toByteArray();
    }
}
