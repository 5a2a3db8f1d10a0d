package com.soldanor.interfaces.metadata;

/**
 * Signals that a session could not be bound while another session of the same
 * client is open; that session must be closed first. The metadata adapter
 * refuses the client's request with it.
 */
public class ConflictingSessionException extends CreditsException {

    private final String conflictingSessionID;

    public ConflictingSessionException(String conflictingSessionID) {
        super(conflictingSessionID, 0, null);
        this.conflictingSessionID = conflictingSessionID;
    }

    public String getConflictingSessionID() {
        return conflictingSessionID;
    }
}
