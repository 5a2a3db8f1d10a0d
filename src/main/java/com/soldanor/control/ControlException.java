package com.soldanor.control;

import com.soldanor.common.SessionFailure;
import com.soldanor.control.events.ClientProfile;
import com.soldanor.control.session.EventMask;

/**
 * Signals a control request of a session that failed: the reason, the mask the
 * session is failed with, and the client profile known so far, if any.
 */
public class ControlException extends SessionFailure {

    private final EventMask eventMask;
    private final ClientProfile clientProfile;

    public ControlException(String reason, EventMask eventMask, ClientProfile clientProfile) {
        super(reason);
        this.eventMask = eventMask;
        this.clientProfile = clientProfile;
    }

    public String getReason() {
        return getMessage();
    }

    public EventMask getEventMask() {
        return eventMask;
    }

    public ClientProfile getClientProfile() {
        return clientProfile;
    }
}
