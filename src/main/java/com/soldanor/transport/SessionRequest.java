package com.soldanor.transport;

/**
 * A request that opens a session.
 */
public interface SessionRequest {

    /** The feedbacks the client asked for. */
    Feedbacks getFeedbacks();

    interface Feedbacks {
        void reset();
    }
}
