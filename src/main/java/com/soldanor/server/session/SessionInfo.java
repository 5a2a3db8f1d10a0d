package com.soldanor.server.session;

import com.soldanor.core.metadata.MetadataException;
import com.soldanor.logging.context.SessionLog;
import com.soldanor.metadata.StringSupport;
import com.soldanor.server.client.ConnectionInfo;

/**
 * A live session as the table of live sessions keeps it.
 */
public interface SessionInfo {

    /** The id the session asked for, or null. */
    String getId();

    void assignId(String sessionId, SessionLog log);

    ConnectionInfo getConnection();

    StringSupport getStringSupport();

    SessionLog getLog();

    long getStartTime();

    /** Ends the session for the given request; true if it was ended now. */
    boolean shutdown(CloseReason reason, boolean notify, boolean wait, boolean isReset) throws MetadataException;

    void setTerminated(boolean terminated);

    boolean isClosed();

    CloseReason getCloseReason();

    String getDetails();

    void close();
}
