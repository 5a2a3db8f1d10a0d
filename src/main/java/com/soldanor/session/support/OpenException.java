package com.soldanor.session.support;

import com.soldanor.control.ControlException;
import com.soldanor.control.session.EventMask;

/**
 * Signals a session that could not be opened.
 */
public class OpenException extends ControlException {

    public OpenException(String reason, EventMask eventMask) {
        super(reason, eventMask, null);
    }
}
