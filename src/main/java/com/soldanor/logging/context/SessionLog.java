package com.soldanor.logging.context;

import com.soldanor.init.Logger;

/**
 * The log of one session, with the client it belongs to.
 */
public class SessionLog {

    private final Logger logger;

    private final LogContext context;

    SessionLog(String name, LogContext context) {
        this.logger = Logger.getLogger(name);
        this.context = context;
    }

    public static SessionLogFactory getFactory(String name) {
        return new SessionLogFactory(name);
    }

    public LogContext getContext() {
        return context;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }
}
