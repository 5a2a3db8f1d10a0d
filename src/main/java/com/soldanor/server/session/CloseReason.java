package com.soldanor.server.session;

import com.soldanor.server.close.CloseCode;

/**
 * A request to close sessions: its code, who asked, and how many sessions it closes.
 */
public class CloseReason {

    /** Who asked for the close. */
    public interface Owner {

        String getId();

        void remove(String sessionId);
    }

    public final Owner owner;

    private final CloseCode code;

    private final int count;

    public CloseReason(CloseCode code, Owner owner, int count) {
        this.code = code;
        this.owner = owner;
        this.count = count;
    }

    public boolean has(CloseCode code) {
        return this.code == code;
    }

    public int getCount() {
        return count;
    }
}
