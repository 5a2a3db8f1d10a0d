package com.soldanor.logging.context;

/**
 * Makes the logs of the sessions of one category.
 */
public class SessionLogFactory {

    private final String name;

    SessionLogFactory(String name) {
        this.name = name;
    }

    public SessionLog create(String sessionId, LogContext context) {
        return new SessionLog(name, context);
    }
}
