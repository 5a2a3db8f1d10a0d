package com.soldanor.session2;

import com.soldanor.session2.protocol.Response;

/**
 * Completes the requests of a session.
 */
public class SubscriptionHelper {

    /** Completes the asynchronous request of the given state, whose response came for the session. */
    static void complete(SessionState state, Response response, String sessionId) {
        state.logger().debug("Response for session " + sessionId);
        if (state.listener != null) {
            state.listener.onSent(state.request.getRequestId());
            state.notifier.signalDone();
        }
    }
}
