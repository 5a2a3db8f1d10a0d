package com.soldanor.util.log;

import com.soldanor.init.Logger;

/**
 * Reports the problems met while delivering updates, on a named log channel.
 */
public class ErrorReporter {

    private final Logger logger;

    public ErrorReporter(Logger logger) {
        this.logger = logger;
    }

    public static ErrorReporter getChannel(String name) {
        return new ErrorReporter(Logger.getLogger(name));
    }

    public Logger logger() {
        return logger;
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
