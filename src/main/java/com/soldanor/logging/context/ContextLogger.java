package com.soldanor.logging.context;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;

/**
 * A logger whose lines may name the client they are about.
 */
public class ContextLogger {

    private final Logger logger;

    ContextLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public void log(LogLevel level, String message, LogContext context) {
        logger.log(level, message);
    }
}
