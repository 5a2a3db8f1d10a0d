package com.soldanor.transport;

import com.soldanor.dispatch.events.Session;
import com.soldanor.util.AsciiString;

/**
 * A request that binds a stream to a session.
 */
public interface BindRequest extends SessionRequest {

    Client getClient();

    /** The session the request names, or null for a new one. */
    AsciiString getLock();

    /** Records the session the request is served by, and the step it reached. */
    void setState(Session session, String step);
}
