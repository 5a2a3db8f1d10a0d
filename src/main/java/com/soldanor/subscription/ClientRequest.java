package com.soldanor.subscription;

import com.soldanor.metadata.ItemIdentity;
import com.soldanor.request.Request;
import com.soldanor.session.impl.ProtocolContext;
import com.soldanor.session2.SessionContext;
import com.soldanor.transport.SessionRequest;

/**
 * A request that creates a session, with the policy the session is created
 * under.
 */
public class ClientRequest implements SessionRequest {

    private final Request request;

    public ClientRequest(Request request, Object serverContext) {
        this.request = request;
    }

    /**
     * The policy and limit checks of a new session are the licence's: they are
     * met only while the licence server's grant holds values.
     */
    public ConditionCheck getPolicy() {
        return new ConditionCheck() {
            public boolean isMet() {
                return ProtocolContext.isGranted();
            }

            public ItemIdentity getIdentity() {
                return ItemIdentity.of("");
            }
        };
    }

    public String describe(SessionContext.Server server, String step) {
        return step + " " + request.getInfo().describe();
    }

    /** A new session's request asks for no feedbacks. */
    public Feedbacks getFeedbacks() {
        return () -> { };
    }
}
