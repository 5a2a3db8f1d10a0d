package com.soldanor.request;

import com.soldanor.session.RequestSpec;
import com.soldanor.session.RequestWrapper;
import com.soldanor.util.AsciiString;

/**
 * A session request as its session serves it: its parameters and the user and
 * token it names.
 */
public interface Request extends com.soldanor.dispatch.events.Request {

    /** @return the value of the named parameter, or null when the request has none */
    AsciiString getParameter(String name);

    boolean hasParameter(String name);

    RequestSpec getSpec();

    /** @return the spec with the user and token the connection resolves for it */
    RequestWrapper resolve(RequestSpec spec);

    Info getInfo();

    interface Info {
        String describe();
    }
}
