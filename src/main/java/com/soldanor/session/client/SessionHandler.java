package com.soldanor.session.client;

import com.soldanor.dispatch.events.Request;
import com.soldanor.init.Logger;
import com.soldanor.request.RequestException;
import com.soldanor.session.client.http.HttpStatusException;
import com.soldanor.session.client.http.RequestHeaders;
import com.soldanor.util.AsciiString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.RequestLine;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicLineParser;

/**
 * An HTTP request: its request line and header fields, parsed from the head the client sent.
 */
public class SessionHandler implements Request {

    public static final AsciiString LATIN1 = AsciiString.of("ISO-8859-1");

    public static final AsciiString ASCII = AsciiString.of("US-ASCII");

    public static final AsciiString UTF8 = AsciiString.of("UTF-8");

    public final Logger logger;

    private final RequestLine line;

    private final RequestHeaders headers;

    /**
     * @param head the request line and the header lines, each ended by CRLF, without the empty line
     * @throws HttpStatusException 400 if a line cannot be parsed
     */
    public SessionHandler(String head, Logger logger) throws HttpStatusException {
        this.logger = logger;
        String[] lines = head.split("\r\n");
        List<Header> fields = new ArrayList<>();
        try {
            line = BasicLineParser.parseRequestLine(lines[0], null);
            for (int i = 1; i < lines.length; i++)
                fields.add(BasicLineParser.parseHeader(lines[i], null));
        } catch (ParseException e) {
            throw new HttpStatusException(lines[0], 400, "", true, e.getMessage());
        }
        headers = new RequestHeaders(fields);
    }

    public AsciiString getMethod() {
        return AsciiString.of(line.getMethod());
    }

    public AsciiString getUri() {
        return AsciiString.of(line.getUri());
    }

    public String getProtocol() {
        return line.getProtocolVersion().toString();
    }

    /** The If-Modified-Since date, or null when absent or unreadable. */
    public Date getIfModifiedSince() {
        AsciiString value = headers.get("If-Modified-Since");
        return value != null ? DateUtils.parseDate(value.asString()) : null;
    }

    /** Whether the body comes in chunks: the last transfer coding is chunked. */
    public boolean isChunked() {
        AsciiString value = headers.get("Transfer-Encoding");
        return value != null && value.asString().trim().toLowerCase().endsWith("chunked");
    }

    public boolean isLoggingEnabled() {
        return logger.isInfoEnabled();
    }

    public RequestHeaders getRequestHeaders() {
        return headers;
    }

    /** The headers, whose items are the Content-Encoding codings; null when no such field is sent. */
    public RequestHeaders getItems() {
        return headers.get("Content-Encoding") != null ? headers : null;
    }

    /**
     * The charset of the body: one of the constants for those three, ISO-8859-1 when none is given.
     *
     * @throws RequestException if the Content-Type cannot be parsed
     */
    public AsciiString resolveData() throws RequestException {
        AsciiString type = headers.get("Content-Type");
        if (type == null)
            return LATIN1;
        NameValuePair charset;
        try {
            HeaderElement[] elements = BasicHeaderValueParser.parseElements(type.asString(), null);
            charset = elements.length > 0 ? elements[0].getParameterByName("charset") : null;
        } catch (ParseException e) {
            throw new RequestException(e.getMessage());
        }
        if (charset == null || charset.getValue() == null)
            return LATIN1;
        for (AsciiString known : new AsciiString[] { LATIN1, ASCII, UTF8 })
            if (known.asString().equalsIgnoreCase(charset.getValue()))
                return known;
        return AsciiString.of(charset.getValue());
    }
}
