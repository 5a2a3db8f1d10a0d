package com.soldanor.logging.context;

/**
 * The client a log line is about.
 */
public class LogContext {

    public static ContextLogger getLogger(String name) {
        return new ContextLogger(name);
    }
}
