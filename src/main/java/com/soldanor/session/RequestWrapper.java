package com.soldanor.session;

import com.soldanor.util.AsciiString;

/**
 * A request spec with the token it is taken with.
 */
public class RequestWrapper extends RequestSpec {

    public RequestWrapper(RequestSpec spec, AsciiString token) {
        super(spec.user, token, spec.tokenDigest, spec.getExtra());
    }
}
