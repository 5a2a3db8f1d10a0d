package com.soldanor.session;

import com.soldanor.util.AsciiString;

/**
 * The user and token a session request names; both null when it names none.
 */
public class RequestSpec {

    public final String user;
    public final AsciiString token;
    public final String tokenDigest;
    private final Object extra;

    public RequestSpec(String user, AsciiString token, String tokenDigest, Object extra) {
        this.user = user;
        this.token = token;
        this.tokenDigest = tokenDigest;
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }
}
