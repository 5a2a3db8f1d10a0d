package com.soldanor.server.close;

import com.soldanor.server.session.CloseReason;

/**
 * Why a session is closed or refused.
 */
public enum CloseCode {
    MANAGED_FILTER, INVALID_ID, UNKNOWN_ID, CLOSING;

    public CloseReason toReason() {
        return new CloseReason(this, null, 0);
    }
}
