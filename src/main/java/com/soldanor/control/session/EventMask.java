package com.soldanor.control.session;

import com.soldanor.transport.ErrorCause;

/**
 * The events a session is notified, failed or closed with, and their cause.
 */
public class EventMask {

    public final ErrorCause detail;

    public EventMask(ErrorCause detail) {
        this.detail = detail;
    }
}
