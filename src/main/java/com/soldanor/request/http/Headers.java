package com.soldanor.request.http;

import com.soldanor.dispatch.ProductInfo;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The head of a response: its status line and header fields. A field whose name is empty is dropped.
 */
public class Headers {

    /** What the Server field says. */
    public static final String serverName = ProductInfo.current.getSignature(ProductInfo.defaultStyle).asString();

    private String statusLine;

    private int status;

    private final Map<String, String> fields;

    public Headers(int capacity) {
        fields = new LinkedHashMap<>(capacity);
    }

    public void setStatus(String protocol, int status, String reason) {
        this.status = status;
        statusLine = protocol + " " + status + " " + reason;
    }

    public boolean hasStatus() {
        return statusLine != null;
    }

    public int getStatus() {
        return status;
    }

    public void setHeader(String name, String value) {
        if (!name.isEmpty())
            fields.put(name, value);
    }

    public void setContentType(String type) {
        setHeader("Content-Type", type);
    }

    public void setMaxAge(long seconds) {
        setHeader("Cache-Control", "max-age=" + seconds);
    }

    /** Sets a field to the given date, written as RFC 1123 says. */
    public void setDateHeader(String name, Date date) {
        setHeader(name, DateTimeFormatter.RFC_1123_DATE_TIME.format(date.toInstant().atZone(ZoneOffset.UTC)));
    }

    /** The status line and the fields, each ended by CRLF, then the empty line. */
    byte[] encode() {
        StringBuilder head = new StringBuilder(statusLine).append("\r\nServer: ").append(serverName).append("\r\n");
        fields.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        return head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
