package com.soldanor.engine;

import com.soldanor.session2.SessionContext;

/**
 * The idle time of a stream when its controller is made.
 */
public class IdleTimes {

    /** A stream just opened or bound has not been idle yet. */
    public static long compute(SessionContext.Connection connection, SessionContext.Endpoint endpoint, SessionContext.Tracker tracker) {
        return 0L;
    }
}
