package com.soldanor.init;

import java.util.logging.Level;

/**
 * Severity levels of the server log, each mapped on a java.util.logging level.
 */
public enum LogLevel {
    ERROR(Level.SEVERE), WARN(Level.WARNING), INFO(Level.INFO), DEBUG(Level.FINE), TRACE(Level.FINEST);

    final Level level;

    LogLevel(Level level) {
        this.level = level;
    }
}
