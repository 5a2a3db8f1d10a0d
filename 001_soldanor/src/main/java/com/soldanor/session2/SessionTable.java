package com.soldanor.session2;

import com.soldanor.dispatch.events.Session;
import com.soldanor.init.Logger;
import com.soldanor.internal.RequestException;
import com.soldanor.internal.buffer.DataBuffer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The live sessions the session requests name, by id.
 */
public class SessionTable {

    private final ConcurrentHashMap<String, LiveSession> sessions = new ConcurrentHashMap<String, LiveSession>();

    public void add(LiveSession session) {
        sessions.put(session.getSessionId(), session);
    }

    public void remove(String sessionId) {
        sessions.remove(sessionId);
    }

    /**
     * @param connection the connection the request came on, which the session is attached to; or null
     * @throws RequestException when no live session has the given id
     */
    public LiveSession lookup(String sessionId, Session connection, Logger logger) throws RequestException {
        LiveSession session = sessions.get(sessionId);
        if (session == null) {
            logger.debug("No session " + sessionId);
            throw new RequestException(null, "Unknown session " + sessionId, sessionId);
        }
        if (connection != null)
            connection.attach(session);
        return session;
    }

    /**
     * Resumes the session of the given id with the given data.
     *
     * @param touch whether the resumption counts as a use of the session
     * @param overwrite whether the data may replace that of an earlier resumption
     * @return false when there is no such session, or it was resumed before and may not be overwritten
     */
    public boolean resume(String sessionId, DataBuffer data, boolean touch, boolean overwrite) {
        LiveSession session = sessions.get(sessionId);
        if (session == null)
            return false;
        if (touch)
            session.touch();
        return session.resume(data, overwrite);
    }
}
