package com.soldanor.control.events;

/**
 * The profile of a session's client.
 */
public class ClientProfile {

    private final boolean feedbacks;

    public ClientProfile(boolean feedbacks) {
        this.feedbacks = feedbacks;
    }

    public boolean hasFeedbacks() {
        return feedbacks;
    }
}
