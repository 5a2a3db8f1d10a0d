package com.soldanor.dispatch.metadata;

import com.soldanor.control.ControlException;

/**
 * Signals a session that could not be opened because its state broke an
 * invariant of the metadata side.
 */
public class InvariantException extends ControlException {

    public InvariantException(String reason) {
        super(reason, null, null);
    }
}
