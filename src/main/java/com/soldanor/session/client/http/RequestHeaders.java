package com.soldanor.session.client.http;

import com.soldanor.util.AsciiString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

/**
 * The header fields of a request; its items are the codings its Content-Encoding fields name.
 */
public class RequestHeaders {

    private final List<Header> fields;

    private final List<String> codings = new ArrayList<>();

    public RequestHeaders(List<Header> fields) {
        this.fields = fields;
        for (Header field : fields)
            if (field.getName().equalsIgnoreCase("Content-Encoding"))
                for (HeaderElement coding : field.getElements())
                    codings.add(coding.getName());
    }

    /** Whether no coding is named. */
    public boolean isEmpty() {
        return codings.isEmpty();
    }

    /** Whether the given coding is named, case aside. */
    public boolean contains(String coding) {
        return codings.stream().anyMatch(coding::equalsIgnoreCase);
    }

    /** The value of the first field of the given name, or null. */
    public AsciiString get(String name) {
        for (Header field : fields)
            if (field.getName().equalsIgnoreCase(name))
                return AsciiString.of(field.getValue());
        return null;
    }

    /** The Content-Type value, or "" when the request has none. */
    public AsciiString getContentType() {
        AsciiString type = get("Content-Type");
        return type != null ? type : AsciiString.EMPTY;
    }

    public AsciiString getReferer() {
        return get("Referer");
    }

    public AsciiString getUserAgent() {
        return get("User-Agent");
    }

    /** All fields, one a line. */
    public String dump() {
        StringBuilder lines = new StringBuilder();
        for (Header field : fields)
            lines.append('\n').append(field);
        return lines.toString();
    }
}
