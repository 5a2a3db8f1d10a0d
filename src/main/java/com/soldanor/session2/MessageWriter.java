package com.soldanor.session2;

import com.soldanor.subscription.ErrorCode;

/**
 * Writes a session's state to its client: a report, a refusal with its code,
 * or the end of the session.
 */
public interface MessageWriter {

    /** Reports the code to the client; returns whether the client switches session. */
    boolean report(ErrorCode code, String message);

    void fail(ErrorCode code, String message);

    void taint(int taint);

    void invalidate(boolean conflict);
}
