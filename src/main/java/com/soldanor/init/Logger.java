package com.soldanor.init;

/**
 * The server's logging facility: a named category over java.util.logging.
 */
public class Logger {

    private final java.util.logging.Logger target;

    protected Logger(String name) {
        target = java.util.logging.Logger.getLogger(name);
    }

    /** Returns the logger of a category given by up to three name parts. */
    public static Logger create(String product, String area, String name) {
        return new Logger(join(product, area, name));
    }

    public static Logger of(String product, String area, String name) {
        return create(product, area, name);
    }

    public static Logger getLogger(String product, String area, String name) {
        return create(product, area, name);
    }

    public static Logger get(String name) {
        return new Logger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /** Returns the logger category from which per-request loggers are taken. */
    public static Logger getFactory(String name) {
        return new Logger(name);
    }

    /** Returns the logger for a request of this category: this category's one. */
    public Logger getLogger(Object request) {
        return this;
    }

    /** Returns the logger for an owner that may bring its own: the owner's one, or this category's. */
    public Logger create(Logger owner) {
        return owner != null ? owner : this;
    }

    /** Logs a message about a connection, naming its remote end if known. */
    public static void log(Logger logger, LogLevel level, String message, java.net.Socket socket) {
        if (socket != null && socket.getRemoteSocketAddress() != null)
            message = message + " [" + socket.getRemoteSocketAddress() + "]";
        logger.log(level, message);
    }

    public boolean isDisabled() {
        return !isEnabled();
    }

    /** The runtime guard flags; none are set. */
    public static int[] flags() {
        return null;
    }

    static String join(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty())
                continue;
            if (name.length() > 0)
                name.append('.');
            name.append(part);
        }
        return name.toString();
    }

    public boolean isEnabled(LogLevel level) {
        return target.isLoggable(level.level);
    }

    public boolean isEnabled() {
        return isEnabled(LogLevel.INFO);
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    public boolean isTraceEnabled() {
        return isEnabled(LogLevel.TRACE);
    }

    /** Whether this logger writes nothing at its finest level. */
    public boolean isQuiet() {
        return !isTraceEnabled();
    }

    public void log(LogLevel level, String message, Throwable t) {
        target.log(level.level, message, t);
    }

    /** Logs a message followed by a detail that is built only if the level is enabled. */
    public void log(LogLevel level, String message, java.util.function.Supplier<String> detail) {
        if (isEnabled(level))
            log(level, message + detail.get());
    }

    /** Logs a message at the finest level. */
    public void log(String message) {
        trace(message);
    }

    public void log(LogLevel level, String message) {
        target.log(level.level, message);
    }

    public void error(String message) {
        log(LogLevel.ERROR, message);
    }

    public void error(String message, Throwable t) {
        log(LogLevel.ERROR, message, t);
    }

    public void warn(String message) {
        log(LogLevel.WARN, message);
    }

    public void warn(String message, Throwable t) {
        log(LogLevel.WARN, message, t);
    }

    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    public void info(String message, Throwable t) {
        log(LogLevel.INFO, message, t);
    }

    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public void debug(String message, Throwable t) {
        log(LogLevel.DEBUG, message, t);
    }

    public void trace(String message) {
        log(LogLevel.TRACE, message);
    }

    public void trace(String message, Throwable t) {
        log(LogLevel.TRACE, message, t);
    }

    public boolean isInfoEnabled() {
        return isEnabled(LogLevel.INFO);
    }

    /** Logs a failure that ends what the caller was doing. */
    public void severe(String message) {
        log(LogLevel.ERROR, message);
    }

    public void severe(String message, Throwable t) {
        log(LogLevel.ERROR, message, t);
    }

    public void warnWithCause(String message, Throwable t) {
        warn(message, t);
    }

    public void infoWithCause(String message, Throwable t) {
        info(message, t);
    }

    public void debugWithCause(String message, Throwable t) {
        debug(message, t);
    }
}
